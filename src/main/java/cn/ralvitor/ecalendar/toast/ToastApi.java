/*
 * Chainable toast contract: setters return a ToastApi, show displays the toast and cancel removes
 * it.
 */
package cn.ralvitor.ecalendar.toast;

import android.view.View;

public interface ToastApi {

    ToastApi setMargin(float horizontalMargin, float verticalMargin);

    ToastApi setPosition(int gravity, int xOffset, int yOffset);

    ToastApi setDuration(long themisDuration);

    ToastApi setView(View view);

    ToastApi setText(String text);

    void show();

    void cancel();
}
