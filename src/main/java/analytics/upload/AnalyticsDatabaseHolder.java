/*
 * Keeps a single shared Room database for analytics events, built on the first getInstance call.
 * getInstance uses double-checked locking on the class with a volatile field, so concurrent first
 * calls build one holder. closeInstance closes that database and clears the field, so the next
 * getInstance builds a fresh one.
 */
package analytics.upload;

import android.content.Context;

import analytics.Logger;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventDB;

import java.io.IOException;

public class AnalyticsDatabaseHolder {
    public static volatile AnalyticsDatabaseHolder instance;
    public RIAnalyticEventDB database;
    public AnalyticsDatabaseHolder(Context context) {
        database = Room.databaseBuilder(context, RIAnalyticEventDB.class, "ri_analytics_events_db").setJournalMode(RoomDatabase.JournalMode.AUTOMATIC).build();
    }
    public static AnalyticsDatabaseHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (AnalyticsDatabaseHolder.class) {
                if (instance == null) {
                    instance = new AnalyticsDatabaseHolder(context);
                }
            }
        }

        // Runs on every call, not only when the holder is first created.
        Logger.debugLog("DB Ref " + instance.database.toString());
        return instance;
    }

    public static void closeInstance() throws IOException {
        if(instance != null){
            instance.database.close();
            instance = null;
        }
    }

    public RIAnalyticEventDB getDatabase() {
        return database;
    }
}
