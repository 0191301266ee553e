package cn.ralvitor.ecalendar.common.netunit;

/**
 * The top-level name of NetRequestHelper.NetCallback, which its callers import.
 */
public abstract class NetCallback<T extends NetResponse> extends NetRequestHelper.NetCallback<T> {
}
