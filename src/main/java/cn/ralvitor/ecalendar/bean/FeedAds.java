package cn.ralvitor.ecalendar.bean;

/**
 * The ad block of a feed item. FeedInteraction reads the block's fields into its own, so this
 * holds nothing of its own.
 */
public class FeedAds {
}
