package com.sollato;

import java.util.List;
import java.util.Map;

/**
 * Key/value settings, kept in the database
 */
public class SettingsManager {
    /**
     * Return a setting's value, or null if it was never stored
     */
    public static String GetSetting(String key) {
        List<Map<String, String>> rows = Database.GetTable("SELECT value FROM Settings WHERE key=?", new String[] { key });
        // A stored NULL also comes back as null, the same as a missing key.
        return rows.size() > 0 ? rows.get(0).get("value") : null;
    }

    public static String GetSettingOrDefault(String key, String def) {
        String value = GetSetting(key);
        return value == null ? def : value;
    }

    public static void StoreSetting(String key, String value) {
        // Replaces an existing row only if Settings has a unique constraint covering key.
        Database.Execute("INSERT OR REPLACE INTO Settings (key, value) VALUES (?, ?)", new Object[] { key, value });
    }
}
