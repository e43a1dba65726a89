// Stand-in for androidx.sqlite.db.SupportSQLiteStatement (sqlite, served only as an AAR).
package androidx.sqlite.db;

public interface SupportSQLiteStatement extends SupportSQLiteProgram {
    long executeInsert();

    int executeUpdateDelete();
}
