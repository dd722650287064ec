/*
 * Lets the user choose a place. An empty keyword lists the saved history from SQLite, newest
 * first; any other keyword runs an AMap POI search whose results replace the list. Both paths fill
 * the same places list behind one ArrayAdapter, which shows each Place through its toString. A tap
 * saves the place at the top of the history, returns its coordinates, name and adCode with result
 * code 102, and closes the screen. The database helper is opened in init and closed in onDestroy.
 */
package com.dalrino.benbenuser.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.database.DBConfig;
import com.dalrino.benbenuser.database.DatabaseHelper;
import com.dalrino.benbenuser.util.ViewID;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地址: places whose name holds the keyword, or the earlier picks while the keyword is empty.
 * A pick is kept in the history and returned with resultCode 102 (latitude, longitude, location,
 * adCode).
 */
public class SearchActivity extends BaseActivity {

    @ViewID(id = R.id.et_keyword)
    private EditText et_keyword;
    @ViewID(id = R.id.lv_place)
    private ListView lv_place;

    /**
     * Shared by the history path and the search path. Each clears it before refilling, and the
     * adapter holds this instance, so it must never be replaced.
     */
    private List<Place> places = new ArrayList<Place>();
    private ArrayAdapter<Place> adapter;
    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("选择地址", R.mipmap.back_btn, null);
        databaseHelper = new DatabaseHelper(mContext);
        adapter = new ArrayAdapter<Place>(mContext, android.R.layout.simple_list_item_1, places);
        lv_place.setAdapter(adapter);
        showHistory();
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        et_keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so a keyword made only of spaces counts as empty and brings the history
                // back.
                String keyword = s.toString().trim();
                if (keyword.length() == 0) {
                    showHistory();
                } else {
                    search(keyword);
                }
            }
        });
        lv_place.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the places list, which is the list the adapter shows.
                pick(places.get(position));
            }
        });
    }

    /**
     * 历史记录, the latest pick first
     */
    private void showHistory() {
        places.clear();
        // Columns are read by position in the order name, district, latitude, longitude, adcode.
        // Sorting by _id DESC puts the latest insert first, which is why pick deletes and then
        // reinserts.
        Cursor cursor = databaseHelper.getReadableDatabase().query(DBConfig.TABLENAME_HISTORY_LOCATION,
                new String[]{"name", "district", "latitude", "longitude", "adcode"}, null, null, null, null,
                "_id DESC");
        while (cursor.moveToNext()) {
            places.add(new Place(cursor.getString(0), cursor.getString(1), cursor.getDouble(2), cursor.getDouble(3),
                    cursor.getString(4)));
        }
        cursor.close();
        adapter.notifyDataSetChanged();
    }

    private void search(final String keyword) {
        // Each text change starts its own asynchronous search, so several may be running at once.
        PoiSearch poiSearch = new PoiSearch(mContext, new PoiSearch.Query(keyword, "", ""));
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                // An answer to a keyword that has since been changed is dropped.
                if (rCode != AMapException.CODE_AMAP_SUCCESS || !keyword.equals(et_keyword.getText().toString().trim()))
                    return;
                places.clear();
                // Each POI keeps its title as the name and its adName as the district.
                for (PoiItem item : result.getPois()) {
                    places.add(new Place(item.getTitle(), item.getAdName(), item.getLatLonPoint().getLatitude(),
                            item.getLatLonPoint().getLongitude(), item.getAdCode()));
                }
                adapter.notifyDataSetChanged();
            }
        });
        poiSearch.searchPOIAsyn();
    }

    /**
     * The place goes to the top of the history (an earlier row of the same name is replaced).
     */
    private void pick(Place place) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Deleting by name first keeps one row per name, so picking a place again moves it to the
        // top instead of adding a copy. Two places that share a name keep only the latest one.
        db.delete(DBConfig.TABLENAME_HISTORY_LOCATION, "name = ?", new String[]{place.name});
        ContentValues values = new ContentValues();
        values.put("name", place.name);
        values.put("district", place.district);
        values.put("latitude", place.latitude);
        values.put("longitude", place.longitude);
        values.put("adcode", place.adCode);
        db.insert(DBConfig.TABLENAME_HISTORY_LOCATION, null, values);
        Intent data = new Intent();
        data.putExtra("latitude", place.latitude);
        data.putExtra("longitude", place.longitude);
        data.putExtra("location", place.name);
        data.putExtra("adCode", place.adCode);
        // Code 102 lets the caller tell a pick from a back press, which gives RESULT_CANCELED.
        setResult(102, data);
        finishWithAnim();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in init.
        databaseHelper.close();
    }

    /**
     * One row from either source, history or search; the fields are final once built.
     */
    private static class Place {
        final String name;
        final String district;
        final double latitude;
        final double longitude;
        final String adCode;

        Place(String name, String district, double latitude, double longitude, String adCode) {
            this.name = name;
            this.district = district;
            this.latitude = latitude;
            this.longitude = longitude;
            this.adCode = adCode;
        }

        @Override
        public String toString() {
            // The text the ArrayAdapter shows for each row: the name, two spaces, then the
            // district.
            return name + "  " + district;
        }
    }
}
