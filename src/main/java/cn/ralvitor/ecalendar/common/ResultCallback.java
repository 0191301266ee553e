/*
 * Carries the outcome of an operation, either as a result of type T or as an exception.
 */
package cn.ralvitor.ecalendar.common;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(Exception e);
}
