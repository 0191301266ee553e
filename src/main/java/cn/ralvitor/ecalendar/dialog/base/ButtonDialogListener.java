/*
 * Contract for dialogs whose two buttons each get a label and a click handler.
 */
package cn.ralvitor.ecalendar.dialog.base;

import android.view.View;

public interface ButtonDialogListener {

    void setPositiveButton(String content, View.OnClickListener listener);

    void setNegativeButton(String content, View.OnClickListener listener);

}
