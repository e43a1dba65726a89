/*
 * Stores analytics events as rows of `ri_analytics_table`, each holding a numeric `uid` and an
 * `event_json` string, using Room's generated-DAO pattern. Writes run inside an explicit database
 * transaction: inserts go through an entity adapter, and deletes use shared precompiled statements
 * that are acquired, bound, run and released. Reads acquire a pooled `RoomSQLiteQuery`, walk a
 * cursor, and close the cursor and release the query in `finally`.
 */
package analytics;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AnalyticsDaoImpl implements AnalyticsDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<EventRecord> insertAdapter;
    public final EntityDeletionOrUpdateAdapter<EventRecord> deleteAdapter;
    public final SharedSQLiteStatement deleteOldStatement;
    public final SharedSQLiteStatement deleteRangeStatement;

    public AnalyticsDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<EventRecord>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, EventRecord value) {
                statement.bindLong(1, value.uid);
                String str = value.json;
                // A null JSON string has to be bound with `bindNull`; only non-null text goes
                // through `bindString`.
                if (str == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, str);
                }
            }

            @Override
            public String createQuery() {
                // `nullif(?, 0)` stores a uid of 0 as NULL, so a record that still has the default
                // uid leaves the key for the database to assign; OR ABORT makes a clashing uid
                // fail the statement instead of replacing the row.
                return "INSERT OR ABORT INTO `ri_analytics_table` (`uid`,`event_json`) VALUES (nullif(?, 0),?)";
            }
        };
        // Binds only the uid, so deletion matches on the key alone and ignores the JSON contents.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<EventRecord>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, EventRecord value) {
                statement.bindLong(1, value.uid);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `ri_analytics_table` WHERE `uid` = ?";
            }
        };
        this.deleteOldStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Deletes the `?` rows with the lowest uids, e.g. uids 5, 6, 7 with a limit of 2
                // remove 5 and 6.
                return "DELETE FROM ri_analytics_table WHERE uid IN (SELECT uid FROM ri_analytics_table ORDER BY uid LIMIT ?)";
            }
        };
        this.deleteRangeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // BETWEEN is inclusive: `deleteRange(3, 5)` removes uids 3, 4 and 5, and a
                // `fromUid` above `toUid` removes nothing.
                return "DELETE FROM ri_analytics_table WHERE uid BETWEEN ? AND ?";
            }
        };
    }

    @Override
    public void insert(EventRecord record) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(record);
            // Without this mark, `endTransaction` rolls back, so an insert that throws (for
            // example an aborted duplicate uid) leaves the table unchanged.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteRange(long fromUid, long toUid) {
        this.database.assertNotSuspendingTransaction();
        // The shared statement is acquired before the outer try and released in its `finally`, so
        // it goes back to the shared pool even when the delete or the transaction throws.
        SupportSQLiteStatement statement = this.deleteRangeStatement.acquire();
        statement.bindLong(1, fromUid);
        statement.bindLong(2, toUid);
        try {
            this.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } finally {
            this.deleteRangeStatement.release(statement);
        }
    }

    @Override
    public int countEvents() {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT COUNT(0) FROM RI_ANALYTICS_TABLE", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, acquire, false, null);
        try {
            // A COUNT query yields one row; the 0 return covers only a cursor with no first row.
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            cursor.close();
            acquire.release();
        }
    }

    @Override
    public List<EventRecord> getEvents(int limit) {
        // Rows come back in ascending uid order, the same order `deleteOldStatement` uses. SQLite
        // treats a negative LIMIT as no limit.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ri_analytics_table ORDER BY uid LIMIT ?", 1);
        _statement.bindLong(1, limit);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // These lookups throw if the result set lacks either column.
            int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            int _cursorIndexOfEventJson = CursorUtil.getColumnIndexOrThrow(_cursor, "event_json");
            int capacity = _cursor.getCount();
            List<EventRecord> _result = new ArrayList<>(capacity);
            while (_cursor.moveToNext()) {
                EventRecord _item = new EventRecord(_cursor.isNull(_cursorIndexOfEventJson) ? null : _cursor.getString(_cursorIndexOfEventJson));
                _item.uid = _cursor.getInt(_cursorIndexOfUid);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Room asks for the type converters this DAO needs; it uses none.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
