/*
 * Four integer status constants, 0 to 3.
 */
package cn.ralvitor.ecalendar.publish.brokenews;

public interface PublishStatus {
     int STATUS_0 = 0;
     int STATUS_1 = 1;
     int STATUS_2 = 2;
     int STATUS_3 = 3;
}
