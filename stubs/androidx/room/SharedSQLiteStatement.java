// Stand-in for androidx.room.SharedSQLiteStatement (room-runtime, served only as an AAR): a
// compiled statement reused between calls; a caller that finds it in use gets a fresh one.
package androidx.room;

import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class SharedSQLiteStatement {
    private final RoomDatabase mDatabase;
    private SupportSQLiteStatement mStmt;
    private boolean mInUse;

    public SharedSQLiteStatement(RoomDatabase database) {
        mDatabase = database;
    }

    protected abstract String createQuery();

    /**
     * No main-thread check here, unlike Room's acquire.
     */
    public synchronized SupportSQLiteStatement acquire() {
        if (mInUse) return mDatabase.compileStatement(createQuery());
        if (mStmt == null) mStmt = mDatabase.compileStatement(createQuery());
        mInUse = true;
        return mStmt;
    }

    public synchronized void release(SupportSQLiteStatement statement) {
        if (statement == mStmt) mInUse = false;
    }
}
