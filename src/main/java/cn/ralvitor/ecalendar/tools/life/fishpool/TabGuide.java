/*
 * Overlays a one-time guide on the Activity's root layout and places its post button at the anchor
 * view's on-screen height. If the anchor has no positive screen Y yet, a global-layout listener
 * retries until it does, then removes itself and shows the guide. Tapping either post control
 * opens the post screen with the task-guide tag and dismisses the guide. The dismiss control only
 * dismisses. Each path reports a click event.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.common.EventReporter;
import cn.lannenia.story.R;

public class TabGuide {
    private ViewGroup container;
    private View guideView;
    private View anchorView;
    /**
     * The anchor's screen Y in pixels, later used as the post button's top margin.
     */
    private int guideTop = 0;
    private Activity activity;

    public TabGuide(Activity activity, View anchorView) {
        this.activity = activity;
        // With no Activity, no fields are set and no listener is added, so nothing shows and
        // dismiss does nothing.
        if (this.activity == null) {
            return;
        }
        container = activity.findViewById(R.id.rl_root);
        this.anchorView = anchorView;
        checkLayoutAndShow();
    }

    private void checkLayoutAndShow() {
        guideTop = getAnchorY();
        if (guideTop > 0) {
            showGuide();
        } else {
            anchorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // ViewTreeObserver throws if a dead observer is used, so the check comes
                    // before removing the listener.
                    if (anchorView.getViewTreeObserver().isAlive()) {
                        guideTop = getAnchorY();
                        if (guideTop > 0) {
                            // Removing the listener before showing keeps later layout passes from
                            // inflating the guide again.
                            anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            showGuide();
                        }
                    }
                }
            });
        }
    }

    private void showGuide() {
        if (container != null) {
            // Passing container as the root attaches the inflated guide to it directly.
            LayoutInflater.from(activity).inflate(R.layout.layout_life_tab_guide, container);
            bindGuideViews();
            EventReporter.report("page_view",-9050L,36,0,"","");
        }
    }

    private int getAnchorY() {
        int[] locations = new int[2];
        anchorView.getLocationOnScreen(locations);
        return locations[1];
    }

    private void bindGuideViews() {
        guideView = container.findViewById(R.id.ll_guide);
        View layoutPost = container.findViewById(R.id.layout_post);
        // The cast requires the post layout's parent in the inflated layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutPost.getLayoutParams();
        layoutParams.topMargin = guideTop;
        layoutPost.setLayoutParams(layoutParams);
        layoutPost.setOnClickListener(v -> {
            PostNavigator.startPostFrom(activity,PostNavigator.TASK_GUIDE);
            trackClick(-9051);
            dismiss();
        });
        container.findViewById(R.id.tv_post).setOnClickListener(v -> {
            PostNavigator.startPostFrom(activity,PostNavigator.TASK_GUIDE);
            trackClick(-9051);
            dismiss();
        });
        container.findViewById(R.id.tv_dismiss_guide).setOnClickListener(v -> {
            dismiss();
            trackClick(-9052);
        });
    }

    public void dismiss() {
        if (container != null && guideView != null) {
            container.removeView(guideView);
        }
        // Clearing container turns later dismiss and showGuide calls into no-ops.
        container = null;
    }
    private void trackClick(int id) {
        EventReporter.report("click", id, 36, 0, "", "");
    }
}
