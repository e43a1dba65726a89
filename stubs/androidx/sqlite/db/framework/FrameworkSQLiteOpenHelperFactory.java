// Stand-in for androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory (sqlite-framework,
// served only as an AAR): the Support SQLite interfaces over Android's own SQLite.
package androidx.sqlite.db.framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class FrameworkSQLiteOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {
    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        final SupportSQLiteOpenHelper.Callback callback = configuration.callback;
        final SQLiteOpenHelper helper = new SQLiteOpenHelper(configuration.context, configuration.name, null, callback.version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                callback.onCreate(new Database(db));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                callback.onUpgrade(new Database(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                callback.onOpen(new Database(db));
            }
        };
        return new SupportSQLiteOpenHelper() {
            @Override
            public SupportSQLiteDatabase getWritableDatabase() {
                return new Database(helper.getWritableDatabase());
            }

            @Override
            public void close() {
                helper.close();
            }
        };
    }

    static final class Database implements SupportSQLiteDatabase {
        private final SQLiteDatabase db;

        Database(SQLiteDatabase db) {
            this.db = db;
        }

        @Override
        public void execSQL(String sql) {
            db.execSQL(sql);
        }

        @Override
        public Cursor query(String query) {
            return db.rawQuery(query, null);
        }

        @Override
        public Cursor query(SupportSQLiteQuery query) {
            // The arguments are bound by position, as the query's own bindTo gives them.
            final List<Object[]> args = new ArrayList<>();
            query.bindTo(new SupportSQLiteProgram() {
                public void bindNull(int index) { args.add(new Object[]{index, null}); }
                public void bindLong(int index, long value) { args.add(new Object[]{index, value}); }
                public void bindString(int index, String value) { args.add(new Object[]{index, value}); }
            });
            return db.rawQueryWithFactory((database, driver, editTable, sqlQuery) -> {
                for (Object[] arg : args) bind(sqlQuery, (Integer) arg[0], arg[1]);
                return new android.database.sqlite.SQLiteCursor(driver, editTable, sqlQuery);
            }, query.getSql(), null, null);
        }

        private static void bind(SQLiteProgram program, int index, Object value) {
            if (value == null) program.bindNull(index);
            else if (value instanceof Long) program.bindLong(index, (Long) value);
            else program.bindString(index, (String) value);
        }

        @Override
        public SupportSQLiteStatement compileStatement(String sql) {
            final SQLiteStatement statement = db.compileStatement(sql);
            return new SupportSQLiteStatement() {
                public void bindNull(int index) { statement.bindNull(index); }
                public void bindLong(int index, long value) { statement.bindLong(index, value); }
                public void bindString(int index, String value) { statement.bindString(index, value); }
                public long executeInsert() { return statement.executeInsert(); }
                public int executeUpdateDelete() { return statement.executeUpdateDelete(); }
            };
        }

        @Override
        public void beginTransaction() {
            db.beginTransaction();
        }

        @Override
        public void setTransactionSuccessful() {
            db.setTransactionSuccessful();
        }

        @Override
        public void endTransaction() {
            db.endTransaction();
        }

        @Override
        public boolean inTransaction() {
            return db.inTransaction();
        }

        @Override
        public void close() {
            db.close();
        }
    }
}
