/*
 * Ring-mode values carried in the ringState extra; RingService compares only against
 * STATE_VIBRATE.
 */
package cn.ralvitor.ecalendar.dailyremind;

interface RingStates {
    int STATE_OFF = 0;
    int STATE_ON = 1;
    int STATE_VIBRATE = 2;
}
