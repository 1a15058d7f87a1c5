/*
 * Keeps a record of each downloaded item in a single SQLite table and removes both the record and
 * the downloaded file. add inserts a row and getAllContacts reads every row back into DownloadItem
 * objects. deleteItem removes one row by id together with a file in the app's download folder, and
 * removeAll runs deleteItem over the current rows. Each method opens the database through
 * SQLiteOpenHelper; add and deleteItem close it when done.
 */
package com.galvatro.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.galvatro.object.DownloadItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade drop and recreate the table, losing every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "donwload";

    private static final String TABLE = "data";

    Context context;

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_PH_NO = "phone_number";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id INTEGER PRIMARY KEY aliases SQLite's rowid, so rows inserted without an id get the
        // next number. getAllContacts reads columns by position, so this column order must match
        // its indexes 0 to 5.
        String CREATE_TABLE = "CREATE TABLE " + TABLE + "("
                + "id INTEGER PRIMARY KEY, listing_type TEXT, source_id TEXT, content TEXT,path TEXT, current_index INTEGER)";

        db.execSQL(CREATE_TABLE);

    }


    /**
     * No uniqueness rule covers source_id or path, so adding the same item twice stores two rows.
     */
    public void add(String listing_type, String source_id, String content, String path, int current_index) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("listing_type", listing_type);
        values.put("source_id", source_id);
        values.put("content", content);
        values.put("path", path);
        values.put("current_index", current_index);


        // Inserting Row
        db.insert(TABLE, null, values);
        db.close(); // Closing database connection

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);

        // Create tables again
        onCreate(db);
    }


    public boolean deleteItem(DownloadItem downloadItem) {
        boolean isDelete;
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE, "id = ?",
                new String[]{String.valueOf(downloadItem.id)});
        // Uses the last path segment as the file name inside a fixed app directory, whatever
        // folder path names: "/storage/x/song.ogg" targets ".../download/song.ogg". The row is
        // deleted first, whatever the file result; the return value and toast report only the file
        // deletion.
        String name = downloadItem.path.split("/")[downloadItem.path.split("/").length - 1];
        File file = new File("/data/data/com.galvatro.gospeltrumpetapp/download/" + name);
        // Toast.makeText needs a thread with a Looper, so deleteItem and removeAll are meant to
        // run on the main thread.
        if (file.delete()) {
            Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();
            isDelete = true;
        } else {
            Toast.makeText(context, "Not Deleted", Toast.LENGTH_SHORT).show();
            isDelete = false;
        }
        db.close();
        return isDelete;
    }


    /**
     * Loads the rows once and deletes them one by one; each deleteItem opens and closes the
     * database and shows its own toast.
     */
    public void removeAll() {
        List<DownloadItem> downloadItemList = getAllContacts();
        if (downloadItemList != null && downloadItemList.size() > 0) {
            int size = getAllContacts().size();
            for (int i = 0; i < size; i++) {
                DownloadItem downloadItem = downloadItemList.get(i);
                if (downloadItem != null) {
                    deleteItem(downloadItem);
                }
            }
        }
    }

    /**
     * Returns an empty list, never null, for an empty table. Values are read as strings, and id
     * and current_index are parsed with Integer.parseInt, which works for rows written by add
     * because it always stores an int index.
     */
    public List<DownloadItem> getAllContacts() {
        List<DownloadItem> downloadItemList = new ArrayList<DownloadItem>();
        String selectQuery = "SELECT  * FROM " + TABLE;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                DownloadItem downloadItem = new DownloadItem();
                downloadItem.id = Integer.parseInt(cursor.getString(0));
                downloadItem.listing_type = cursor.getString(1);
                downloadItem.source_id = cursor.getString(2);
                downloadItem.content = cursor.getString(3);
                downloadItem.path = cursor.getString(4);
                downloadItem.current_index = Integer.parseInt(cursor.getString(5));
                downloadItemList.add(downloadItem);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return downloadItemList;
    }

}
