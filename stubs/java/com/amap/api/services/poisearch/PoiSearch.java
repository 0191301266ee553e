package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap POI search SDK: a plain replacement, called members only (under the short
 * member names that the callers use). No place database can be had here: the search runs over the
 * places this machine has been told of (addPlace), matching the keyword in a place's name or
 * address, the query's city or district, and the bound's circle, a page at a time.
 */
public class PoiSearch {
    /** The success code of a search. */
    public static final int CODE_SUCCESS = 1000;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private int pageNum = 1;
        private int pageSize = 20;
        private boolean cityLimit;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        /** Sets the page number. */
        public void a(int pageNum) {
            this.pageNum = pageNum;
        }

        /** Sets the page size. */
        public void b(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Limits the search to the city. */
        public void c(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    /** The places known on this machine, in the order told. */
    private static final List<PoiItem> PLACES = new ArrayList<>();

    /** Tells the search of a place, as the place database would hold it. */
    public static synchronized void addPlace(PoiItem place) {
        PLACES.add(place);
    }

    private static synchronized List<PoiItem> find(Query query, SearchBound bound) {
        List<PoiItem> found = new ArrayList<>();
        for (PoiItem place : PLACES) {
            boolean named = query.keyword == null || query.keyword.isEmpty()
                    || place.j().contains(query.keyword) || place.k().contains(query.keyword);
            boolean inCity = query.city == null || query.city.isEmpty()
                    || query.city.equals(place.c()) || query.city.equals(place.b()) || query.city.equals(place.m());
            if (named && inCity && (bound == null || metres(bound.center, place.l()) <= bound.radius)) {
                found.add(place);
            }
        }
        int from = Math.max(0, (query.pageNum - 1) * query.pageSize);
        return new ArrayList<>(found.subList(Math.min(from, found.size()), Math.min(from + query.pageSize, found.size())));
    }

    private static double metres(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.b()), lat2 = Math.toRadians(b.b());
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(b.a() - a.a()) / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /** Searches asynchronously; the answer reaches the listener on the main thread. */
    public void c() {
        final Query current = query;
        final List<PoiItem> page = find(current, bound);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(current, page), CODE_SUCCESS);
                }
            }
        });
    }
}
