/*
 * Three negative integer error codes, spaced 10000 apart, shared as interface constants.
 */
package cn.ralvitor.ecalendar.common;

public interface ErrorCodes {

    int ERROR_CODE_FIRST = -10000;

    int ERROR_CODE_SECOND = -20000;

    int ERROR_CODE_THIRD = -30000;
}
