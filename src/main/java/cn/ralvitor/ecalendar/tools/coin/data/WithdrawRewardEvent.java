package cn.ralvitor.ecalendar.tools.coin.data;

/**
 * Event: A withdrawal reward was taken, so the balances are to be shown again.
 */
public class WithdrawRewardEvent {
}
