/*
 * Stores skin image data in a SQLite database with three tables keyed by a text image_id. skins
 * holds any number of byte-array rows per id, work_skins holds one edited byte array per row, and
 * reward_skins holds only ids. Each table has save and count methods, and skins and work_skins
 * also have load and delete, all matching rows by image_id through bound query arguments. Saves
 * always insert new rows and never replace existing ones. Loaders read columns by position, so the
 * column order in onCreate must stay as it is.
 */
package com.zalvatro.heziskined.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalvatro.heziskined.model.Skin;

import java.util.ArrayList;
import java.util.List;

public class SkinDatabaseHelper extends SQLiteOpenHelper {

    public SkinDatabaseHelper(Context context) {
        // Version 1; raising it makes onUpgrade run, which drops every table together with its
        // data.
        super(context, "skinManager", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id INTEGER PRIMARY KEY lets SQLite assign increasing ids on insert. image_id has no
        // unique constraint, so one id can own many rows.
        String CREATE_TABLE = "CREATE TABLE skins(id INTEGER PRIMARY KEY,image_id TEXT,skin_bitmaps BLOB)";
        db.execSQL(CREATE_TABLE);

        String CREATE_TABLE2 = "CREATE TABLE work_skins(id INTEGER PRIMARY KEY,image_id TEXT,last_skin_bitmap BLOB)";
        db.execSQL(CREATE_TABLE2);

        String CREATE_TABLE3 = "CREATE TABLE reward_skins(id INTEGER PRIMARY KEY,image_id TEXT)";
        db.execSQL(CREATE_TABLE3);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS skins");
        db.execSQL("DROP TABLE IF EXISTS work_skins");
        db.execSQL("DROP TABLE IF EXISTS reward_skins");
        // Recreates the empty tables after the drops, so an upgrade keeps the schema but loses all
        // stored skins.
        onCreate(db);
    }

    public void saveSkin(Skin skin) {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<byte[]> array = skin.getSkinBitMaps();
        // One row is inserted per byte array, all sharing the skin's image id, and an empty list
        // inserts nothing. There is no transaction, so rows inserted before an exception stay in
        // the table.
        try {
            for (int i = 0; i < array.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("image_id", skin.getImageId());
                values.put("skin_bitmaps", array.get(i));
                Log.d("Added ", values + "");
                db.insertOrThrow("skins", null, values);
            }
            db.close();
        } catch (Exception e) {
            Log.e("Problem", e + " ");
        }
    }

    public Skin loadSkin(String imageId) {
        ArrayList<byte[]> array = new ArrayList<>();
        String selectQuery = "SELECT  * FROM skins WHERE image_id = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        // String.valueOf turns a null id into the text "null", so a null id matches only rows
        // stored with that text.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(imageId)});
        Skin skin = new Skin();
        // Collects the blobs of every matching row into one list. With no match, the image id is
        // never set and the list stays empty.
        if (cursor.moveToFirst()) {
            do {
                skin.setImageId(cursor.getString(1));
                array.add(cursor.getBlob(2));
            } while (cursor.moveToNext());
        }
        skin.setSkinBitMaps(array);
        cursor.close();
        return skin;
    }

    public void deleteSkin(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("skins", "image_id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Loads all matching rows just to read their count. The result equals the number of blobs
     * saved for the id, and is 0 when there are none.
     */
    public int countSkins(String imageId) {
        String countQuery = "SELECT  * FROM skins WHERE image_id = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(imageId)});
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }

    public void saveWorkSkin(Skin skin) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("image_id", skin.getImageId());
            values.put("last_skin_bitmap", skin.getEditedSkinBitMap());
            Log.d("Added ", values + "");
            // Each call adds another row even if the id already has one.
            db.insertOrThrow("work_skins", null, values);
            db.close();
        } catch (Exception e) {
            Log.e("Problem", e + " ");
        }
    }

    public List<Skin> loadWorkSkins() {
        List<Skin> workSkinList = new ArrayList<>();
        // Descending id puts the most recently inserted work skins first.
        String selectQuery = "SELECT  * FROM work_skins ORDER BY id DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Skin skin = new Skin();
                skin.setImageId(cursor.getString(1));
                skin.setEditedSkinBitMap(cursor.getBlob(2));
                workSkinList.add(skin);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return workSkinList;
    }

    public Skin loadWorkSkin(String imageId) {
        String selectQuery = "SELECT  * FROM work_skins WHERE image_id = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(imageId)});
        Skin skin = new Skin();
        if (cursor.moveToFirst()) {
            // Each row overwrites the same Skin, so with several rows only the last one visited is
            // kept; with none, the Skin stays empty.
            do {
                skin.setImageId(cursor.getString(1));
                skin.setEditedSkinBitMap(cursor.getBlob(2));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return skin;
    }

    public void deleteWorkSkin(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("work_skins", "image_id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    public int countWorkSkins(String imageId) {
        String countQuery = "SELECT  * FROM work_skins WHERE image_id = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(imageId)});
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }

    public void saveRewardSkin(String imageId) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("image_id", imageId);
            // Duplicates are allowed, so countRewardSkins reports how many times an id was
            // recorded, and any value above 0 means it was recorded at least once.
            db.insertOrThrow("reward_skins", null, values);
            Log.d("Added ", values + "");
            db.close();
        } catch (Exception e) {
            Log.e("Problem", e + " ");
        }
    }

    public int countRewardSkins(String imageId) {
        String countQuery = "SELECT  * FROM reward_skins WHERE image_id = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(imageId)});
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }
}
