// Stand-in for androidx.room.migration.Migration (room-runtime, served only as an AAR).
package androidx.room.migration;

public abstract class Migration {
}
