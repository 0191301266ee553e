package cn.ralvitor.ecalendar.tools.coin.data;

/**
 * Event: WeChat is to be opened for the coin withdrawal binding.
 */
public class OpenWechatEvent {
}
