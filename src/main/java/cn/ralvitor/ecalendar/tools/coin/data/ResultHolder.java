/*
 * Carries one ReadAwardInfo result, null until a caller assigns it.
 */
package cn.ralvitor.ecalendar.tools.coin.data;

import cn.ralvitor.ecalendar.tools.coin.model.ReadAwardInfo;

/**
 * 仅做数据装载
 */
public class ResultHolder {
    public ReadAwardInfo result;
}
