/*
 * Keeps three lazily created static tables that map string, int and view keys to long values, plus
 * a recursive walk that asks the ETADLayouts in a view tree to check exposure against a vertical
 * range. clearAll drops all tables, so the next getter call returns a new empty one.
 * clearViewTimes only empties the view table and keeps the object.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.view.View;
import android.view.ViewGroup;

import java.util.Hashtable;

public class ExposureUtil {
    private static Hashtable<String, Long> stringTimes;
    private static Hashtable<Integer, Long> intTimes;
    private static Hashtable<String, Long> viewTimes;
    public static final String NO_EXPOSURE_TAG = "none";

    public static Hashtable<String, Long> getStringTimes() {
        if (stringTimes == null) {
            stringTimes = new Hashtable<>();
        }
        return stringTimes;
    }

    public static Hashtable<Integer, Long> getIntTimes() {
        if (intTimes == null) {
            intTimes = new Hashtable<>();
        }
        return intTimes;
    }

    public static Hashtable<String, Long> getViewTimes() {
        if (viewTimes == null) {
            viewTimes = new Hashtable<>();
        }
        return viewTimes;
    }

    public static void clearAll() {
        if (stringTimes != null) {
            stringTimes.clear();
            stringTimes = null;
        }
        if (intTimes != null) {
            intTimes.clear();
            intTimes = null;
        }
        if (viewTimes != null) {
            viewTimes.clear();
            viewTimes = null;
        }
    }

    public static void clearViewTimes() {
        if (viewTimes != null) {
            viewTimes.clear();
        }
    }

    /**
     * A visible ETADLayout root handles the check alone, and its children are not walked. Any
     * other root, including one that is not visible, has its visible ViewGroup children checked.
     * Children tagged with the string NO_EXPOSURE_TAG are skipped, and non-group children are
     * ignored. The class lock is reentrant, so the recursive calls do not block. An exception is
     * printed and ends the walk.
     */
    public synchronized static void reportExposure(ViewGroup root, int topBound, int bottomBound) {
        if (root == null) {
            return;
        }
        try {
            if (root.getVisibility() == View.VISIBLE && root instanceof ETADLayout) {
                ((ETADLayout) root).checkExposure(topBound, bottomBound);
            } else {
                int childCount = root.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View iv = root.getChildAt(i);
                    if (iv.getVisibility() == View.VISIBLE && iv instanceof ViewGroup) {
                        if (iv.getTag() == null || !(iv.getTag() instanceof String) || !((String) iv.getTag()).equals(NO_EXPOSURE_TAG)) {
                            if (iv instanceof ETADLayout) {
                                ((ETADLayout) iv).checkExposure(topBound, bottomBound);
                            } else
                                reportExposure((ViewGroup) iv, topBound, bottomBound);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
