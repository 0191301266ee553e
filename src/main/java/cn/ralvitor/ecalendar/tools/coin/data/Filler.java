package cn.ralvitor.ecalendar.tools.coin.data;

/**
 * 切换图钉显示状态导致的，列表纵向坐标变化
 */
public class Filler {
}
