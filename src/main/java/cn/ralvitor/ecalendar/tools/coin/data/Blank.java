package cn.ralvitor.ecalendar.tools.coin.data;

/**
 * 占位对象
 */
public class Blank {
}
