package cn.ralvitor.ecalendar.chatroom.bean;

/**
 * EventBus event: Closes the shop list: a shop has been chosen.
 */
public class ShopListFinishEvent {
}
