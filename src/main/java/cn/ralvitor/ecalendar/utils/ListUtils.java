package cn.ralvitor.ecalendar.utils;

import java.util.List;

/**
 * List helpers.
 */
public class ListUtils {

  /** Inserts at the index, or appends when the index is past the end. */
  public static <T> void addAt(List<T> list, int index, T item) {
    if (index < 0 || index > list.size()) {
      list.add(item);
    } else {
      list.add(index, item);
    }
  }
}
