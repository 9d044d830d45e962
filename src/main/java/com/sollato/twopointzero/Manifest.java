/*
 * Holds the permission name for push messages sent to this package.
 */
package com.sollato.twopointzero;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.sollato.twopointzero.permission.C2D_MESSAGE";
    }
}
