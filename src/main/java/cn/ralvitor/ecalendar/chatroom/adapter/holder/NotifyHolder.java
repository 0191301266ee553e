/*
 * Hosts an AuthorityBanner inside an inflated layout. When the banner invokes its callback, a
 * PositionEvent with position 1 is posted on the default EventBus for other listeners. Any
 * exception during setup is printed and swallowed, so the root view can still be returned without
 * the banner in it.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.common.AuthorityBanner;
import cn.ralvitor.ecalendar.eventbus.event.PositionEvent;
import cn.lannenia.story.R;

import org.greenrobot.eventbus.EventBus;

public class NotifyHolder {

    private LayoutInflater inflater;
    private LinearLayout rootLayout;

    private View rootView;
    private Activity activity;

    public NotifyHolder(Activity activity, ViewGroup parent) {
        inflater = LayoutInflater.from(activity);
        // Inflated against parent without attaching; the caller adds getView() to its layout.
        rootView = inflater.inflate(R.layout.view_message_center_notify, parent, false);
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        try {
            rootLayout = rootView.findViewById(R.id.ll_root);
            AuthorityBanner authBanner = new AuthorityBanner(activity, 1);
            // Gives the banner the f6f6f6 solid shape as its background before it is placed in
            // rootLayout.
            authBanner.getView().setBackgroundResource(R.drawable.shape_solid_f6f6f6);
            authBanner.showIn(rootLayout, () -> {
                PositionEvent event = new PositionEvent();
                event.position = 1;
                EventBus.getDefault().post(event);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getView() {
        return rootView;
    }

    public void release() {

    }

}
