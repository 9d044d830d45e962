/*
 * Keeps the list of searched labels in the History table through Database, turning each row into a
 * HistoryItem and writing new rows or refreshed check times. AddItem and UpdateLastCheckDate stamp
 * the current time themselves, so the Date field a caller sets is never written.
 * Database.SetInstance must have run first, because every method goes through its shared
 * connection.
 */
package com.sollato;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The labels searched for, with the date each was last checked, kept in the database
 */
public class HistoryManager {
    public static class HistoryItem {
        public String id;
        public String LabelNo;
        public String Date = "";

        public HistoryItem(String id, String LabelNo) {
            this.id = id;
            this.LabelNo = LabelNo;
        }

        public String GetLabelNo() {
            return LabelNo;
        }

        public String GetDate() {
            return Date;
        }
    }

    /**
     * All history items, newest first
     */
    public static List<HistoryItem> GetHistoryItems() {
        List<HistoryItem> items = new ArrayList<HistoryItem>();
        // An empty table gives an empty list, and each row's LastCheckDate becomes the item's
        // Date.
        for ( Map<String, String> row : Database.GetTable("SELECT id, LabelNo, LastCheckDate FROM History ORDER BY id DESC", null) ) {
            HistoryItem hi = new HistoryItem(row.get("id"), row.get("LabelNo"));
            hi.Date = row.get("LastCheckDate");
            items.add(hi);
        }
        return items;
    }

    public static void AddItem(HistoryItem hi) {
        Database.Execute("INSERT INTO History (LabelNo, LastCheckDate) VALUES (?, ?)", new Object[] { hi.LabelNo, Now() });
    }

    public static void UpdateLastCheckDate(String id) {
        Database.Execute("UPDATE History SET LastCheckDate=? WHERE id=?", new Object[] { Now(), id });
    }

    private static String Now() {
        // Uses a 12-hour clock with an AM/PM marker and the month name in the default locale, so
        // the stored text changes with the device language.
        return new SimpleDateFormat("dd MMMM yyyy hh.mma").format(new Date());
    }
}
