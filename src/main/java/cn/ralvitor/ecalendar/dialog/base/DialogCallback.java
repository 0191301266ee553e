/*
 * Callback pair for a dialog's confirm and cancel outcomes, with no arguments.
 */
package cn.ralvitor.ecalendar.dialog.base;

public interface DialogCallback {

    void onConfirm();

    void onCancel();
}
