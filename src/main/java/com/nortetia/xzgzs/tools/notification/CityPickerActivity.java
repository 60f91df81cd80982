/*
 * Lists cities from CityDatabase for the user to pick and returns the choice as the activity
 * result. The SortListActivity base calls fetchItems to load rows and onItemClicked on a tap.
 * filterItems stores the typed constraint and reloads, so fetchItems always works from
 * searchKeyword. The unfiltered list is cached after the first full query, and filteredCities must
 * match what the list shows because clicks index into it.
 */
package com.nortetia.xzgzs.tools.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.nortetia.flyme.common.contacts.ContactAdapter;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.xzgzs.R;
import com.nortetia.xzgzs.tools.controls.SortListActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CityPickerActivity extends SortListActivity<CityDatabase.CityInfo> {
    private String action;
    /**
     * The last filter text; null or empty means no filter.
     */
    private String searchKeyword;
    private List<CityDatabase.CityInfo> filteredCities;
    /**
     * The full unfiltered list, kept so that clearing the filter does not query again.
     */
    private List<CityDatabase.CityInfo> cachedCities;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The city database comes from assets and is copied only on first run, before
        // super.onCreate starts loading the list from it. A failed copy is only logged, and the
        // activity carries on.
        File databasePath = getDatabasePath(CityDatabase.DATABASE_NAME);
        if (!databasePath.exists()) {
            try {
                FileUtils.copyStreamToFile(getAssets().open("city.db"), databasePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onCreate(savedInstanceState);
        setTitle(R.string.weather_city_select);
        action = getIntent().getAction();
    }

    @Override
    protected ContactAdapter<CityDatabase.CityInfo> createAdapter(List<CityDatabase.CityInfo> initialItems) {
        return new ContactAdapter<CityDatabase.CityInfo>(this, initialItems, android.R.layout.simple_list_item_1);
    }

    @Override
    protected List<CityDatabase.CityInfo> fetchItems() {
        CityDatabase cityDatabase = new CityDatabase(this);
        // An empty keyword reuses the cache when one exists; otherwise the database is queried,
        // and only an unfiltered result is cached. For example, typing "a" queries, and clearing
        // the box then reuses the cache.
        if (!StringUtils.isNotEmpty(searchKeyword) && cachedCities != null) {
            filteredCities = cachedCities;
        } else {
            filteredCities = cityDatabase.searchCities(searchKeyword);
            if (!StringUtils.isNotEmpty(searchKeyword)) {
                cachedCities = filteredCities;
            }
        }
        cityDatabase.close();
        return filteredCities;
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // position indexes filteredCities, the list most recently returned by fetchItems.
        CityDatabase.CityInfo city = filteredCities.get(position);
        // A weather id X and city Y give "X|Y"; NotificationSettingsFragment stores this string
        // and looks the city up by the part before "|".
        String result = city.getWeatherId() + "|" + city.getCity();
        Intent data = new Intent();
        data.putExtra("result", result);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void filterItems(String constraint) {
        searchKeyword = constraint;
        // The reload goes through loadData, and fetchItems reads the keyword stored just above.
        loadData(false);
    }

}
