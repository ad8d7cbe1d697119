package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.hihonor.ddmp.data.ErrorCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for a target app's "<appId>.ddmp" provider, the one DataMessageService calls on the
 * peer side of a database sync ("sync") and observes for auto-sync. Each database named in a
 * content://<appId>.ddmp/<db> uri is a real SQLite file of that app (one table, "items"); insert
 * adds a row and notifies the uri's observers. "sync" copies the database file into the
 * descriptor it is given (DDMP_FILE_DES) and answers DDMP_EXPORT_ERROR 0, or 372003001 (master
 * database does not exist) when the app has no such database.
 */
public class TargetAppDdmpProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    private File databaseFile(String appId, String dbName) {
        return getContext().getDatabasePath(appId + "_" + dbName);
    }

    private SQLiteDatabase open(Uri uri) {
        String appId = uri.getAuthority().substring(0, uri.getAuthority().length() - ".ddmp".length());
        File file = databaseFile(appId, uri.getLastPathSegment());
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS items (_id INTEGER PRIMARY KEY, text TEXT)");
        return db;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"sync".equals(method) || extras == null) {
            return null;
        }
        Bundle result = new Bundle();
        File file = databaseFile(extras.getString("DDMP_TARGET_APPID"), extras.getString("DDMP_DB_NAME"));
        ParcelFileDescriptor pfd = extras.getParcelable("DDMP_FILE_DES", ParcelFileDescriptor.class);
        if (!file.exists()) {
            result.putInt("DDMP_EXPORT_ERROR", ErrorCode.MASTER_DB_NOT_EXIST.code);
        }
        try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(pfd); InputStream in =
            file.exists() ? new FileInputStream(file) : InputStream.nullInputStream()) {
            in.transferTo(out);
        } catch (IOException e) {
            result.putInt("DDMP_EXPORT_ERROR", ErrorCode.MASTER_DB_NOT_EXIST.code);
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        try (SQLiteDatabase db = open(uri)) {
            id = db.insert("items", null, values);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
