/*
 * Inflates a rounded banner with a close control and an open control, and forwards their taps to a
 * GroupBannerCallback. A tap on the close control calls onBannerPause and a tap on the open
 * control calls onBannerResume; the caller adds getView() to its own layout.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.chatroom.listener.GroupBannerCallback;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class LocationHolder implements View.OnClickListener {

    private LayoutInflater inflater;
    private GroupBannerCallback callback;
    private View rootLayout;
    private View closeView;
    private View openView;

    private View rootView;
    private Activity activity;

    public LocationHolder(Activity activity, GroupBannerCallback callback, ViewGroup parent) {
        inflater = LayoutInflater.from(activity);
        // Passing parent with attachToRoot false gives the root the parent's layout params without
        // adding it; the caller must add the view itself.
        rootView = inflater.inflate(R.layout.view_message_center_location, parent, false);
        this.activity = activity;
        this.callback = callback;
        initViews();
    }

    private void initViews() {
        rootLayout = rootView.findViewById(R.id.rl_root);
        closeView = rootView.findViewById(R.id.iv_close);
        openView = rootView.findViewById(R.id.btn_open);
        int color = activity.getResources().getColor(R.color.color_f6f6f6);
        // Passes the same f6f6f6 color for every color argument, 0 as the first number and 5dp
        // converted to pixels for the last.
        CommonUtils.setStrokedBackground(rootLayout, 0, color, color, color, color, CommonUtils.dpToPx(activity, 5));
        closeView.setOnClickListener(this);
        openView.setOnClickListener(this);
    }

    public View getView() {
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // With no callback, taps on either control do nothing.
        if (callback == null)
            return;
        int id = view.getId();
        if (id == R.id.iv_close) {
            callback.onBannerPause();
        }else if (id == R.id.btn_open) {
            callback.onBannerResume();
        }
    }

}
