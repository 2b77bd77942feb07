// Stand-in for the Baidu search SDK's PoiSearch, written from this project's callers
// (ShareLocationActivity). searchInCity looks the keyword up in the small place list pois.txt kept
// beside this class (city, name, address, latitude, longitude; tab-separated) and hands the places
// of that city whose name or address holds the keyword to the listener, later, on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private static List<PoiInfo> places;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Returns false, and searches nothing, without a city or a keyword. */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (option.city == null || option.keyword == null || option.keyword.trim().equals("")) {
            return false;
        }
        String city = cityName(option.city);
        String keyword = option.keyword.trim();
        final List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo place : places()) {
            if (found.size() < option.pageCapacity && cityName(place.city).equals(city)
                    && (place.name.contains(keyword) || place.address.contains(keyword))) {
                found.add(place);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(new PoiResult(found));
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    /** "深圳市" and "深圳" name the same city. */
    private static String cityName(String city) {
        city = city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    private static synchronized List<PoiInfo> places() {
        if (places == null) {
            places = new ArrayList<>();
            try (InputStream in = PoiSearch.class.getResourceAsStream("pois.txt")) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.split("\t");
                    if (fields.length == 5) {
                        PoiInfo place = new PoiInfo();
                        place.city = fields[0];
                        place.name = fields[1];
                        place.address = fields[2];
                        place.location = new LatLng(Double.parseDouble(fields[3]), Double.parseDouble(fields[4]));
                        places.add(place);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("pois.txt can not be read", e);
            }
        }
        return places;
    }
}
