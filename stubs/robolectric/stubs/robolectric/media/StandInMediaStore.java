/*
 * Stand-in for the phone's media provider (authority "media"), which Robolectric does not have:
 * it answers queries on the external images and video collections from the picture and video
 * files on shared storage, as the media scanner would have indexed them (hidden files and folders
 * left out). A test installs it with
 * Robolectric.setupContentProvider(StandInMediaStore.class, MediaStore.AUTHORITY).
 */
package stubs.robolectric.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

public class StandInMediaStore extends ContentProvider {

    private static final String[] IMAGE_TYPES = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png"};
    private static final String[] VIDEO_TYPES = {"mp4", "video/mp4"};

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] types;
        if (uri.getPath().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath())) {
            types = IMAGE_TYPES;
        } else if (uri.getPath().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.getPath())) {
            types = VIDEO_TYPES;
        } else {
            return null;
        }
        // Unlike the platform's media provider, which keeps a lasting index, every query here
        // rebuilds the table from the files on disk, so row ids start again from 1 each time and
        // only jpg, jpeg, png and mp4 files are listed.
        mDatabase.execSQL("DROP TABLE IF EXISTS files");
        mDatabase.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, title TEXT,"
                + " _size INTEGER, date_added INTEGER, date_modified INTEGER, mime_type TEXT)");
        scan(Environment.getExternalStorageDirectory(), types);
        return mDatabase.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void scan(File folder, String[] types) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                scan(file, types);
                continue;
            }
            String name = file.getName();
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            for (int i = 0; i < types.length; i += 2) {
                if (types[i].equals(extension)) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                    values.put(MediaStore.MediaColumns.TITLE, name.substring(0, name.lastIndexOf('.')));
                    values.put(MediaStore.MediaColumns.SIZE, file.length());
                    values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
                    values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, types[i + 1]);
                    mDatabase.insert("files", null, values);
                    break;
                }
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives null for every uri, whereas the platform's media provider answers with
        // the MIME type of the collection or item.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the stand-in media store only answers queries");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the stand-in media store only answers queries");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the stand-in media store only answers queries");
    }
}
