package cn.ralvitor.ecalendar.manager;

/**
 * The top-level name of HandlerUtils.WeakHandler, which its callers import.
 */
public class WeakHandler extends HandlerUtils.WeakHandler {

  public WeakHandler(HandlerUtils.MessageCallback listener) {
    super(listener);
  }
}
