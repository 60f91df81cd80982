/*
 * Reads a prebuilt city table through SQLiteOpenHelper and turns rows into CityInfo list items.
 * onCreate and onUpgrade do nothing, so the table must already exist in the file named
 * DATABASE_NAME; CityPickerActivity copies it from assets before opening. searchCities serves
 * keyword search and full listings, and findCityByWeatherId resolves a stored id to a name. Both
 * map rows through readCity and close their cursor.
 */
package com.nortetia.xzgzs.tools.notification;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nortetia.flyme.common.contacts.ContactItem;
import com.nortetia.flyme.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CityDatabase extends SQLiteOpenHelper {
    /**
     * Also used by CityPickerActivity to locate the database file it copies.
     */
    public static String DATABASE_NAME = "china_city";

    public CityDatabase(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * A non-empty keyword is matched as a substring of province, city or town: "hang" becomes
     * "%hang%", bound to all three placeholders. An empty or null keyword returns every row.
     */
    public List<CityInfo> searchCities(String keyword) {
        String sql;
        String[] args;
        if (StringUtils.isNotEmpty(keyword)) {
            sql = "select * from city_table where PROVINCE like ?" +
                    " OR CITY like ?" +
                    " OR TOWN like ?";
            String pattern = "%" + keyword + "%";
            args = new String[]{pattern, pattern, pattern};
        } else {
            sql = "select * from city_table";
            args = null;
        }
        // The database is left open here; callers close the helper when done.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        List<CityInfo> cities = new ArrayList<CityInfo>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CityInfo cityInfo = readCity(cursor);
                cities.add(cityInfo);
            }
            cursor.close();
        }
        return cities;
    }

    /**
     * Returns the first row whose WEATHER_ID equals the given id, or null when none matches.
     */
    public CityInfo findCityByWeatherId(String weatherId) {
        String sql = "select * from city_table where WEATHER_ID =?";
        SQLiteDatabase db = getReadableDatabase();
        // String.valueOf turns a null id into the text "null", which is then what gets matched.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(weatherId)});
        CityInfo city = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                city = readCity(cursor);
            }
            cursor.close();
        }
        return city;
    }

    /**
     * Columns are looked up by name on each row, so their order in the table does not matter.
     */
    private CityInfo readCity(Cursor cursor) {
        String province = cursor.getString(cursor.getColumnIndex("PROVINCE"));
        String city = cursor.getString(cursor.getColumnIndex("CITY"));
        String town = cursor.getString(cursor.getColumnIndex("TOWN"));
        String weatherId = cursor.getString(cursor.getColumnIndex("WEATHER_ID"));
        return new CityInfo(province, city, town, weatherId);
    }

    /**
     * An inner, non-static class, so each instance belongs to a CityDatabase object. setName
     * stores "city,town,province", e.g. "A,B,C" for city A, town B, province C; the settings
     * screen shows this name as the city summary.
     */
    public class CityInfo extends ContactItem {
        private String city;
        private String province;
        private String town;
        private String weatherId;

        public CityInfo(String province, String city, String town, String weatherId) {
            setName(city + "," + town + "," + province);
            this.city = city;
            this.province = province;
            this.town = town;
            this.weatherId = weatherId;
        }

        public String getCity() {
            return city;
        }

        public String getWeatherId() {
            return weatherId;
        }
    }

}
