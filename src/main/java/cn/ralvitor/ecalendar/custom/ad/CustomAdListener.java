package cn.ralvitor.ecalendar.custom.ad;

import java.util.List;

/**
 * Told what a CustomAdLoader found: the ads, or that there were none.
 */
public interface CustomAdListener {

    void onAdsLoaded(List<AdCache> ads);

    void onLoadFailed();
}
