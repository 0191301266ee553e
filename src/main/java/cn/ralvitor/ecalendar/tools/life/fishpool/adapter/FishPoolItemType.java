/*
 * Row type codes plus getItemViewType; DetailBaseAdapter builds feed rows for 0 to 11, a gap for
 * 12 and special rows for 1001 to 1004.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.adapter;

public interface FishPoolItemType {
    int CODE_0 = 0;
    int CODE_1 = 1;
    int CODE_2 = 2;
    int CODE_3 = 3;
    int CODE_4 = 4;
    int CODE_5 = 5;
    int CODE_6 = 6;
    int CODE_7 = 7;
    int CODE_8 = 8;
    int CODE_9 = 9;
    int CODE_10 = 10;
    int CODE_11 = 11;
    int CODE_12 = 12;
    int CODE_1000 = 1000;
    int CODE_1001 = 1001;
    int CODE_1002 = 1002;
    int CODE_1003 = 1003;
    int CODE_1004 = 1004;

    int getItemViewType();
}
