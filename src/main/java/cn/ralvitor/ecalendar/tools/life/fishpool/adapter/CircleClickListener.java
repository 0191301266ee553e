/*
 * Single-method callback that receives a model string in createCircle.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.adapter;

public interface CircleClickListener {
    void createCircle(String model);
}
