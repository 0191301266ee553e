/*
 * A process-wide singleton that keeps three string-keyed stores: ad data objects, long timestamps,
 * and per-key timers that count seconds. getInstance builds the instance lazily under a lock, and
 * the private constructor creates the maps. release cancels every timer, drops the maps and clears
 * the instance, so the next getInstance starts with empty maps. Getters return null or 0 when a
 * key is missing or the maps have been released, and putters ignore writes after release. A caller
 * starts a timer for a key with startTimer and later reads and stops it with removeTimer.
 */
package cn.ralvitor.ecalendar.tools.life.ad;

import cn.ralvitor.ecalendar.tools.life.bean.AdDataImpl;
import cn.ralvitor.ecalendar.tools.life.fishpool.VideoLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AdCacheManager {

    private static AdCacheManager instance;
    /**
     * The maps are static but assigned in the private constructor, so every caller shares them and
     * a new instance created after release replaces them.
     */
    private static HashMap<String, AdDataImpl> adDataCache;
    private static HashMap<String, Long> timestampCache;
    private static HashMap<String, CountingTimer> timers;
    /**
     * Guards only the null check and creation in getInstance.
     */
    private static final Object lock = new Object();
    public static VideoLayout videoLayout;
    public static boolean fishPoolActive;

    private AdCacheManager() {
        adDataCache = new HashMap<String, AdDataImpl>();
        timestampCache = new HashMap<String, Long>();
        timers = new HashMap<String, CountingTimer>();
    }

    public static AdCacheManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new AdCacheManager();
            }
        }
        return instance;
    }

    /**
     * The finally block clears instance even if a step throws, so a later getInstance always
     * builds fresh maps. videoLayout and fishPoolActive are reset here as well.
     */
    public void release() {
        try {
            videoLayout = null;
            fishPoolActive = false;
            adDataCache.clear();
            timestampCache.clear();
            adDataCache = null;
            timestampCache = null;
            if (timers != null) {
                Iterator<Map.Entry<String, CountingTimer>> it = timers.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, CountingTimer> entry = it.next();
                    entry.getValue().cancel();
                }
                timers = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            instance = null;
        }
    }

    /**
     * Returns null both for a missing key and after release, when the null map throws and the
     * catch falls through to null.
     */
    public AdDataImpl getAdData(String key) {
        try {
            if (adDataCache.containsKey(key)) {
                return adDataCache.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void putAdData(String key, AdDataImpl data) {
        if (adDataCache != null) {
            adDataCache.put(key, data);
        }
    }

    /**
     * Returns 0 for a missing key or after release, so a stored 0 looks the same as no entry.
     */
    public long getTimestamp(String key) {
        try {
            if (timestampCache.containsKey(key)) {
                return timestampCache.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void putTimestamp(String key, long timestamp) {
        if (timestampCache != null) {
            timestampCache.put(key, timestamp);
        }
    }

    /**
     * Returns the ticks counted so far and stops the timer, or 0 when no timer exists for the key.
     * Example: a timer started 2.5 s ago returns 3, because the first tick runs at once.
     */
    public int removeTimer(String key) {
        int seconds = 0;
        try {
            if (timers.containsKey(key)) {
                CountingTimer timer = timers.remove(key);
                seconds = timer.getSeconds();
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seconds;
    }

    /**
     * Restarting an existing key cancels the old timer, so the count starts again from 0 rather
     * than continuing.
     */
    public void startTimer(String key) {
        try {
            if (timers.containsKey(key)) {
                timers.get(key).cancel();
            }
            CountingTimer timer = new CountingTimer();
            timer.startCounting();
            timers.put(key, timer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 每秒加一的计时器
    public class CountingTimer extends Timer {

        /**
         * Incremented on this Timer's own background thread, not on the caller's.
         */
        private int seconds;

        public int getSeconds() {
            return seconds;
        }

        /**
         * Delay 0 and period 1000 ms, so the first increment happens at once and then once per
         * second. A cancelled Timer rejects new schedules, which is why startTimer always creates
         * a new instance.
         */
        public void startCounting() {
            schedule(new TimerTask() {
                @Override
                public void run() {
                    seconds++;
                }
            }, 0l, 1000l);
        }
    }
}
