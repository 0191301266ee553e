/*
 * Holds no fields or behaviour; an instance is recognised only by its class.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.item;

public class AuctionItem {
}
