package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.Collections;

/**
 * Stand-in for the AMap POI search SDK: a plain replacement, called members only (under the short
 * member names that the callers use). No place data exists on this machine, so a search answers an
 * empty page.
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
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(current, Collections.<PoiItem>emptyList()), CODE_SUCCESS);
                }
            }
        });
    }
}
