/*
 * Builds car_number.db once from a text asset and hands out a single shared helper. The tables are
 * filled in onCreate, which SQLiteOpenHelper runs only when the database is first created. A
 * changed asset is therefore read again only after the database is removed.
 */
package com.dalrino.benbenuser.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The plate-prefix database read by CarNumberDao: cityCode(city, cityID) holds the province
 * abbreviations and character(character, cityID) the letters of each.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static DBHelper instance;

    private Context context;

    private DBHelper(Context context) {
        super(context, "car_number.db", null, 1);
        this.context = context;
    }

    /**
     * Keeps only the application context, so the shared helper does not hold on to the activity
     * that first asked for it.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Fills both tables from the asset car_number.txt: one province a line, its abbreviation and
     * then its letters, separated by spaces. The line number is the cityID.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table cityCode (city text, cityID text)");
        db.execSQL("create table character (character text, cityID text)");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("car_number.txt"), "UTF-8"))) {
            String line;
            // IDs count from 1: the first line of the asset gets "1", stored as text.
            int cityID = 0;
            while ((line = reader.readLine()) != null) {
                // Splits on runs of spaces after trimming, so extra spacing adds no empty letters.
                // A blank line still yields one empty abbreviation and uses up an ID.
                String[] parts = line.trim().split(" +");
                cityID++;
                db.execSQL("insert into cityCode (city, cityID) values (?, ?)", new Object[]{parts[0], String.valueOf(cityID)});
                for (int i = 1; i < parts.length; i++) {
                    db.execSQL("insert into character (character, cityID) values (?, ?)", new Object[]{parts[i], String.valueOf(cityID)});
                }
            }
        } catch (IOException e) {
            // A failed read makes the create itself fail, so nothing is committed and the tables
            // are built again at the next open.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
