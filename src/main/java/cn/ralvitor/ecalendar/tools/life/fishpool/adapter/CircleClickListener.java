package cn.ralvitor.ecalendar.tools.life.fishpool.adapter;

/**
 * Callback that receives a single model string.
 */
public interface CircleClickListener {
    void onResult(String model);
}
