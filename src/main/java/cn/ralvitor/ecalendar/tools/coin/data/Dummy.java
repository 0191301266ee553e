package cn.ralvitor.ecalendar.tools.coin.data;

/**
 * 占位对象, 使列表在头部插入item后，控制图钉item的垂直坐标变化
 * 作为固定位置，并顶起相同偏移量
 */
public class Dummy {
}
