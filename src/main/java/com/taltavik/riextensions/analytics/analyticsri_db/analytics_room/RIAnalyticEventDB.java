/*
 * Room database declaration with one entity, EventRecord, at schema version 1 and no exported
 * schema; RIAnalyticEventDB_Impl supplies the DAO accessor.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

import analytics.EventRecord;
import analytics.AnalyticsDao;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {EventRecord.class}, version = 1,exportSchema = false)
public abstract class RIAnalyticEventDB extends RoomDatabase {
    public abstract AnalyticsDao getDataAccessObject();
}
