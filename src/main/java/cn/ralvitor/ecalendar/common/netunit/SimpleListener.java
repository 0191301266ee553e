package cn.ralvitor.ecalendar.common.netunit;

/**
 * The top-level name of RequestCollector.SimpleListener, which its callers import.
 */
public interface SimpleListener extends RequestCollector.SimpleListener {
}
