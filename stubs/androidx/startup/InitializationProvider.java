// Stand-in for androidx.startup.InitializationProvider (startup-runtime, served only as an AAR):
// at process start it runs each Initializer that its manifest meta-data names with the value
// "androidx.startup", dependencies first.
package androidx.startup;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class InitializationProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        Context context = getContext();
        try {
            Bundle metadata = context.getPackageManager().getProviderInfo(new ComponentName(context, getClass()), PackageManager.GET_META_DATA).metaData;
            Set<Class<?>> done = new HashSet<>();
            if (metadata != null) {
                for (String key : metadata.keySet()) {
                    if ("androidx.startup".equals(metadata.getString(key))) initialize(Class.forName(key), context, done);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private static void initialize(Class<?> component, Context context, Set<Class<?>> done) {
        // A class already seen is skipped here, so a dependency cycle passes silently, unlike the
        // library, which throws on a cycle.
        if (!done.add(component)) return;
        try {
            Initializer<?> initializer = (Initializer<?>) component.getDeclaredConstructor().newInstance();
            for (Class<?> dependency : initializer.dependencies()) initialize(dependency, context, done);
            initializer.create(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public String getType(Uri uri) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new IllegalStateException("Not allowed.");
    }
}
