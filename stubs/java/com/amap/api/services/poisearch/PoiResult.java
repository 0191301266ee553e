package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap POI search SDK: a plain replacement, called members only (under the short
 * member names that the callers use).
 */
public class PoiResult {
    private final PoiSearch.Query query;
    private final ArrayList<PoiItem> pois;

    PoiResult(PoiSearch.Query query, List<PoiItem> pois) {
        this.query = query;
        this.pois = new ArrayList<>(pois);
    }

    /** The query this page answers. */
    public PoiSearch.Query b() {
        return query;
    }

    /** The places of this page. */
    public ArrayList<PoiItem> d() {
        return pois;
    }
}
