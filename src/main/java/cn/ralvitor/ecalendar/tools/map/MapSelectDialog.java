/*
 * Bottom sheet listing the installed map apps; tapping one hands the stored destination and
 * distance to that app's navigator and closes the sheet. Callers set the destination and distance
 * before a tap, since the click handler reads the fields only when it runs. show() refuses to open
 * and shows a toast instead when no supported map app is installed.
 */
package cn.ralvitor.ecalendar.tools.map;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.List;

public class MapSelectDialog extends Dialog {

    private int itemHeight = 0;
    private GeoPoint pendingPoint;
    private String pendingName;
    private int selectedDistance;

    public MapSelectDialog(Context context) {
        super(context, R.style.no_background_bottom_in_dialog);
        // Row height is 50 dp converted to pixels once here and reused by createItemView.
        itemHeight = CommonUtils.dpToPx(getContext(), 50.0F);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_map);
        Window window = getWindow();
        if (window != null) {
            // Full width, content height, pinned to the bottom edge of the screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        LinearLayout llContent = findViewById(R.id.ll_content);
        // One row per installed app, in the order getInstalledMapApps returns.
        for (final MapsUtil.MapApp mapApp : MapsUtil.getInstalledMapApps(getContext())) {
            TextView textView = createItemView();
            textView.setText(mapApp.appName);
            textView.setOnClickListener(v -> {
                try {
                    // Navigators are shared enum instances, so the distance is set right before
                    // each navigate call.
                    mapApp.navigator.setDistance(selectedDistance);
                    mapApp.navigator.navigate(getContext(), pendingPoint, pendingName);
                } catch (Exception e) {
                    // Launch failures, such as no activity handling the intent, are only logged;
                    // the dialog still dismisses.
                    e.printStackTrace();
                }
                dismiss();
            });
            llContent.addView(textView);
        }
    }

    public void setDestination(GeoPoint point, String name) {
        pendingPoint = point;
        pendingName = name;
    }

    public void setSelectedDistance(int distance) {
        selectedDistance = distance;
    }

    private TextView createItemView() {
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(ActivityCompat.getColor(getContext(), R.color.color_333333));
        return textView;
    }

    @Override
    public void show() {
        // Checked before opening so an empty sheet is never shown.
        List<MapsUtil.MapApp> installedApps = MapsUtil.getInstalledMapApps(getContext());
        if (installedApps != null && installedApps.size() != 0) {
            super.show();
        } else {
            CommonUtils.showToast("请安装地图软件后重试");
        }
    }
}
