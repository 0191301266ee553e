/*
 * Walks a view tree and runs checkExposure on each visible ETADLayout it reaches. It also holds
 * the map of last report times that ETADLayout.shouldReport reads and writes. getReportTimes
 * creates the map on first use. After clearReportTimes, every key may report again.
 */
package cn.lannenia.analytics.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.Hashtable;

public class ExposureTracker {

    /**
     * A visible child ViewGroup tagged with this string is skipped together with its whole
     * subtree.
     */
    public static final String IGNORE_TAG = "none";

    private static Hashtable<String, Long> lastReportTimes;

    public static Hashtable<String, Long> getReportTimes() {
        if (lastReportTimes == null) {
            lastReportTimes = new Hashtable<>();
        }
        return lastReportTimes;
    }

    public static void clearReportTimes() {
        if (lastReportTimes != null) {
            lastReportTimes.clear();
            lastReportTimes = null;
        }
    }

    /**
     * A visible ETADLayout root is checked and not descended into, so an ETADLayout nested inside
     * another is never checked. Children that are not visible or not ViewGroups are skipped. Other
     * ViewGroups are searched recursively.
     */
    public synchronized static void dispatchExposureCheck(ViewGroup root, int exposureScreenY, int exposureScreenHeight){
        if (root == null) return;
        try{
            if (root.getVisibility() == View.VISIBLE) {
                if (root instanceof ETADLayout) {
                    ((ETADLayout) root).checkExposure(exposureScreenY, exposureScreenHeight);
                    return;
                }
            }

            int count = root.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = root.getChildAt(i);
                if(v.getVisibility()!=View.VISIBLE) continue;
                if(!(v instanceof ViewGroup)) continue;
                if(v.getTag()!=null && v.getTag() instanceof String) {
                    if(((String)v.getTag()).equals(IGNORE_TAG)){
                        continue;
                    }
                }
                if(v instanceof ETADLayout){
                    ((ETADLayout)v).checkExposure(exposureScreenY, exposureScreenHeight);
                }else{
                    dispatchExposureCheck((ViewGroup)v, exposureScreenY, exposureScreenHeight);
                }
            }
        }catch(Exception e){
            // Each recursive call has its own catch, so a failure stops only the rest of the
            // subtree where it happened.
            e.printStackTrace();
        }
    }

}
