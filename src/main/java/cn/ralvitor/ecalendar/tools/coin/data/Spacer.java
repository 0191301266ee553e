package cn.ralvitor.ecalendar.tools.coin.data;

/**
 * 列表item之间的空白格
 */
public class Spacer {
}
