/*
 * Tags a task with one of the static kind codes, UNKNOWN by default, plus a completion flag that
 * stays false unless the two-argument constructor sets it.
 */
package cn.ralvitor.ecalendar.tools.coin.data;

/**
 * 任务类型
 */
public class CoinKind {
    //未开始, 无效状态
    public static int UNKNOWN = -1;
    //已完成，无效状态
    public static int NONE = 0;
    //阅读评论
    public static int TEXT = 1;
    //视频
    public static int VIDEO = 2;
    //竖版视频
    public static int VERTICAL_VIDEO = 3;

    //是否已完成
    public boolean hasFlag = false;
    //任务类型
    public int type = UNKNOWN;

    public CoinKind(int type) {
        this.type = type;
    }

    public CoinKind(int type, boolean hasFlag) {
        this.type = type;
        this.hasFlag = hasFlag;
    }
}
