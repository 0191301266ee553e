/*
 * Marker annotation with no members, kept only in source and dropped from compiled classes.
 */
package cn.ralvitor.ecalendar.bean.gson;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PublishType {
}
