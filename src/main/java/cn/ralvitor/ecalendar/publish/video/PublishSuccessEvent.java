/*
 * Carries no data; posting one on the EventBus makes VideoRecordActivity finish through its
 * subscriber.
 */
package cn.ralvitor.ecalendar.publish.video;

public class PublishSuccessEvent {
}
