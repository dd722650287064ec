/*
 * Creates and versions the bluehorse_user.db SQLite file. It holds one history_location table of
 * named places with district, latitude, longitude and adcode columns.
 */
package com.dalrino.benbenuser.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "bluehorse_user.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on installs that already have the
     * file.
     */
    private static final int DATABASE_VERSION = 1;


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        System.out.println("创建表");
        db.execSQL("CREATE TABLE " + DBConfig.TABLENAME_HISTORY_LOCATION + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name varchar(30)," +
                "district varchar(30)," +
                "latitude double," +
                "longitude double," +
                "adcode varchar(10));");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

        //升级数据库：删除原来的表后重新创建

        System.out.println("数据表更新");
        Log.e("update", "数据表更新");
        // Upgrading drops the table and rebuilds it through onCreate, so every stored location is
        // lost and the same schema comes back empty.
        db.execSQL("DROP TABLE IF EXISTS " + DBConfig.TABLENAME_HISTORY_LOCATION);
        onCreate(db);
    }

}
