package cn.ralvitor.ecalendar.common.netunit;

/**
 * The listener names that some callers import from here: each is RequestCollector's.
 */
public class NetListeners {

  public interface FullListener extends RequestCollector.FullListener {
  }
}
