// Stand-in for androidx.room.Room (room-runtime, served only as an AAR): builds the database
// class that Room's code generator wrote beside the abstract one (its name plus "_Impl").
package androidx.room;

import android.content.Context;

public class Room {
    public static <T extends RoomDatabase> RoomDatabase.Builder<T> databaseBuilder(Context context, Class<T> klass, String name) {
        return new RoomDatabase.Builder<>(context, klass, name);
    }
}
