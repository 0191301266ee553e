/*
 * Negative integer result codes in the -90000 range, each named after its absolute value.
 */
package cn.ralvitor.ecalendar.common;

public interface ResultCodes {

    int ERROR_CODE_90000 = -90000;

    int ERROR_CODE_90100 = -90100;

    int ERROR_CODE_90200 = -90200;

    int ERROR_CODE_90300 = -90300;

    int ERROR_CODE_90400 = -90400;

    int ERROR_CODE_90600 = -90600;

    int ERROR_CODE_90700 = -90700;

    int ERROR_CODE_90460 = -90460;

    int ERROR_CODE_90470 = -90470;
}
