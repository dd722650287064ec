/*
 * Reads plate-prefix choices from two tables through the database obtained from
 * DBHelper.getInstance. getCityList returns every row of the cityCode table, and getCharacterList
 * returns the character rows that share a given cityID. Both map each row into a CarNumber that
 * holds the cityID as its id and the display text as its name, so a caller can pass a city row's
 * id straight into getCharacterList.
 */
package com.dalrino.benbenuser.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrino.benbenuser.bean.CarNumber;

import java.util.ArrayList;

public class CarNumberDao {
    private DBHelper dbHelper;

    //城市表
    private final String CITY_TABLE_NAME = "cityCode";
    private final String COLUMN_NAME_NAME = "city";//城市名称
    /**
     * Column read from both tables; it links each character row to its city row.
     */
    private final String COLUMN_NAME_ID = "cityID";

    //字母表
    private final String CHARACTER_TABLE_NAME = "character";
    private final String COLUMN_NAME_C_NAME = "character";//字母

    public CarNumberDao(Context context) {
        dbHelper = DBHelper.getInstance(context);
    }

    //获取汉字名称
    public ArrayList<CarNumber> getCityList() {
        ArrayList<CarNumber> gridItems = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // If the database is not open the query is skipped and an empty list is returned, not
        // null.
        if (db.isOpen()) {
            String sql = "select * from " + CITY_TABLE_NAME;
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
                String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
                CarNumber gridItem = new CarNumber();
                gridItem.setId(id);
                gridItem.setName(name);

                gridItems.add(gridItem);
            }
            cursor.close();
        }
        return gridItems;
    }

    //获取字母
    public ArrayList<CarNumber> getCharacterList(String fid) {
        ArrayList<CarNumber> gridItems = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // The id is bound as a query argument: with fid x, only character rows whose cityID is
            // x come back, and each one keeps x as its id.
            String sql = "select * from " + CHARACTER_TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(fid)});
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_C_NAME));
                String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
                CarNumber gridItem = new CarNumber();
                gridItem.setId(id);
                gridItem.setName(name);

                gridItems.add(gridItem);
            }
            cursor.close();
        }
        return gridItems;
    }
}
