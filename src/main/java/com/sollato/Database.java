package com.sollato;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The app's SQLite database: settings, tracking history and pickup regions.
 * Created on first use from the assets schema.sql and pickup_regions.csv.
 */
public class Database {
    /**
     * The one shared connection that every static method here uses. SetInstance must run before
     * any other call.
     */
    private static SQLiteDatabase Instance;

    /**
     * Open the database, creating and filling it on first use
     */
    public static synchronized void SetInstance(Context ctx) {
        if ( Instance != null && Instance.isOpen() ) {
            // The same file is already open, so it is reused. A different path is closed before
            // opening the new one.
            if ( Instance.getPath().equals(ctx.getDatabasePath("sollato.db").getPath()) ) return;
            Instance.close();
        }
        Instance = ctx.openOrCreateDatabase("sollato.db", Context.MODE_PRIVATE, null);
        // A new file has version 0. Version 1 is set only after the schema and regions are in, so
        // an interrupted fill is retried on the next open.
        if ( Instance.getVersion() == 0 ) {
            // The schema is split on every semicolon, so schema.sql must have none inside a
            // literal or a trigger body.
            for ( String sql : ReadAsset(ctx, "schema.sql").split(";") ) {
                if ( !sql.trim().equals("") ) Instance.execSQL(sql);
            }
            String[] regions = ReadAsset(ctx, "pickup_regions.csv").split("\n");
            for ( int x = 1; x < regions.length; x++ ) {
                Execute("INSERT INTO PickupRegions (" + regions[0] + ") VALUES (?, ?, ?)", regions[x].split(","));
            }
            Instance.setVersion(1);
        }
    }

    /**
     * Run a query, returning each row as a map of column name to value
     */
    public static List<Map<String, String>> GetTable(String sql, String[] args) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        // args may be null when sql has no placeholders.
        Cursor c = Instance.rawQuery(sql, args);
        while ( c.moveToNext() ) {
            Map<String, String> row = new HashMap<String, String>();
            for ( int x = 0; x < c.getColumnCount(); x++ ) {
                // Every value is read as text. If two columns share a name, the later one wins.
                row.put(c.getColumnName(x), c.getString(x));
            }
            rows.add(row);
        }
        c.close();
        return rows;
    }

    /**
     * Run a statement that returns no rows
     */
    static void Execute(String sql, Object[] args) {
        Instance.execSQL(sql, args);
    }

    private static String ReadAsset(Context ctx, String name) {
        try {
            // The "\A" delimiter makes next() return the whole asset. An empty asset throws
            // NoSuchElementException rather than returning "".
            return new Scanner(ctx.getAssets().open(name), "UTF-8").useDelimiter("\\A").next();
        } catch ( IOException ex ) {
            throw new RuntimeException("Missing asset " + name, ex);
        }
    }
}
