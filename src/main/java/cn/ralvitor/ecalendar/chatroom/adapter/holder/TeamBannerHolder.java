/*
 * Shows the team-center banner and routes a tap to its target. A view event is reported once when
 * the holder is built. bindData sets the title and installs a click handler. The handler reports a
 * click, then sends a logged-out user to the login screen when the banner needs login. Otherwise
 * it lets CommonUtils.handleScheme open the url, and opens the url in WebViewActivity when that
 * returns false.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.coin.MyTaskBannerBean;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.lannenia.story.R;

public class TeamBannerHolder {

    private LayoutInflater inflater;
    private TextView titleView;
    private RelativeLayout rootLayout;

    private View rootView;
    private Activity activity;

    public TeamBannerHolder(Activity activity, ViewGroup parent) {
        inflater = LayoutInflater.from(activity);
        rootView = inflater.inflate(R.layout.view_message_team_center, parent, false);
        titleView = rootView.findViewById(R.id.tv_title);
        this.activity = activity;
        initRootView();
        // Reported per holder construction, not per bind, so rebinding the same holder does not
        // repeat it.
        EventReporter.report("view", -6000L,
                35, 0, "", "");
    }

    private void initRootView() {
        rootLayout = rootView.findViewById(R.id.rl_root);
    }

    public View getView() {
        return rootView;
    }

    public void bindData(MyTaskBannerBean.BannerBean bean) {
        // A null bean leaves the title and any earlier click handler unchanged.
        if (bean == null)
            return;
        // An empty title keeps whatever text the layout or an earlier bind put there.
        if (!TextUtils.isEmpty(bean.title)) {
            titleView.setText(bean.title);
        }
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.report("click", -6000L,
                        35, 0, "", "");
                // When login is required and the user is not logged in, the login screen opens
                // with a prompt and the url is not opened.
                if (bean.need_login && !LoginHelper.isLoggedIn(activity)) {
                    RegistAndLoginActivity.openLoginActivity(
                            activity, activity.getString(R.string.please_login));
                } else if (!CommonUtils.handleScheme(activity, bean.url)) {
                    WebViewActivity.openWebView(activity, bean.url);
                }
            }
        });
    }

}
