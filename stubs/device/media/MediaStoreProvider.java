// Stand-in for the device's media store (authority "media"): images, audio and video tables in a fresh in-memory SQLite DB.
package device.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] TABLES = {"images", "audio", "video"};
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                    + " _display_name TEXT, title TEXT, bucket_display_name TEXT, date_added INTEGER,"
                    + " duration INTEGER, mime_type TEXT)");
        }
        return true;
    }

    /** content://media/external/images/media gives "images"; likewise audio and video. */
    private static String table(Uri uri) {
        // Only the second path segment picks the table, so an item URI ending in an id still
        // reaches the whole table, unlike the device media store, which limits it to that row.
        String table = uri.getPathSegments().get(1);
        for (String t : TABLES) {
            if (t.equals(table)) {
                return t;
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }
}
