// Stand-in for androidx.room.migration.AutoMigrationSpec (room-runtime, served only as an AAR).
package androidx.room.migration;

public interface AutoMigrationSpec {
}
