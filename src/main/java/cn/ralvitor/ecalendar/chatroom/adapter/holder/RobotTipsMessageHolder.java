/*
 * Renders a robot greeting card in the chat list: a title, a description, the robot's portrait on
 * the left, and one tappable text row for each non-null template question in a RobotTipsBean. The
 * question rows are rebuilt on every bind. Tapping a row either follows the question's link or
 * sends the row's text as a chat message through the adapter's message callback. bindContent
 * relies on the views that initContentView looks up.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.InitRobotWrapper;
import cn.ralvitor.ecalendar.bean.gson.RobotTipsBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.lannenia.story.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RobotTipsMessageHolder extends BaseMessageHolder {

    private LinearLayout rootLayout;
    private LinearLayout questionContainer;
    private TextView titleView;
    private TextView descView;

    public RobotTipsMessageHolder(Activity activity, View itemView, BaseMessageListAdapter adapter) {
        super(activity, itemView, adapter);
    }

    @Override
    protected void initContentView() {
        rootLayout = (LinearLayout) findView(R.id.ll_root_view);
        questionContainer = (LinearLayout) findView(R.id.ll_question_container);
        titleView = (TextView) findView(R.id.tv_title);
        descView = (TextView) findView(R.id.tv_desc);
        // The card's width is fixed once, when the views are looked up, using the base holder's
        // calcContentWidth; it is not recomputed on each bind.
        rootLayout.getLayoutParams().width = calcContentWidth();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.p2p_item_layout_robot_tips;
    }

    /**
     * Anything other than a RobotTipsBean with a non-null inner bean is ignored, and the views
     * keep whatever the last bind set.
     */
    @Override
    protected void bindContent(Object data, int position) {
        if (data == null || !(data instanceof RobotTipsBean)) {
            return;
        }
        InitRobotWrapper.InitRobotBean bean = ((RobotTipsBean) data).getBean();
        if (bean == null) {
            return;
        }
        // Rows from earlier binds are cleared before this bind's rows are added.
        questionContainer.removeAllViews();
        if (bean.getTemplate_list() != null && !bean.getTemplate_list().isEmpty()) {
            // rowIndex numbers the rows from zero and goes into the reported position, so the
            // third row reports "-9.1.2".
            int rowIndex = 0;
            for (final InitRobotWrapper.InitRobotQuestionBean question : bean.getTemplate_list()) {
                if (question == null) {
                    return;
                }
                // The click listener captures this same JSON object, so a row's view event and
                // click event carry the same position.
                final JSONObject json = new JSONObject();
                try {
                    json.put("pos", "-9.1." + rowIndex);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final TextView textView = new TextView(context);
                SpannableStringUtils.SpannableBuilder builder = new SpannableStringUtils.SpannableBuilder();
                builder.append((CharSequence) question.getTitle());
                builder.applyStyle();
                textView.setTextColor(context.getResources().getColor(R.color.color_1e89f7));
                textView.setText(builder.create());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cn.ralvitor.ecalendar.common.EventReporter.report("click", question.getId(), 35, 0, "", json.toString());
                        // A question with a link opens it: handleScheme is tried first, and when
                        // it returns false the link opens in WebViewActivity.
                        if (!TextUtils.isEmpty(question.getLink())) {
                            if (!CommonUtils.handleScheme(activity, question.getLink())) {
                                WebViewActivity.openWebView(activity, question.getLink());
                            }
                        } else {
                            // Without a link, the row's displayed title is sent as if the user had
                            // typed it; nothing is sent when the adapter or its callback is null.
                            String content = textView.getText().toString();
                            if (adapter != null && adapter.getMessageCallback() != null) {
                                adapter.getMessageCallback().sendText(content);
                            }
                        }
                    }
                });
                questionContainer.addView(textView);
                // This padding puts 20dp of space above each row's text.
                textView.setPadding(0, CommonUtils.dpToPx(context, 20.0F), 0, 0);
                // A view event is reported for every row on each bind, not only the first time the
                // row appears.
                cn.ralvitor.ecalendar.common.EventReporter.report("view", question.getId(), 35, 0, "", json.toString());
                rowIndex++;
            }
        }

        titleView.setText(bean.getTitle());
        descView.setText(bean.getDesc());

        // Robot cards always sit on the left with the left portrait; the name, tags, VIP marks and
        // POI info from the base layout are hidden.
        setGravity(bodyLayout, Gravity.LEFT);
        rootLayout.setBackgroundResource(R.drawable.im_pic_dialog_left);
        nameContainer.setVisibility(View.GONE);
        robotTag.setVisibility(View.GONE);
        volunteerTag.setVisibility(View.GONE);
        leftPortrait.setVisibility(View.VISIBLE);
        rightPortrait.setVisibility(View.GONE);
        // person_default is passed as the placeholder for the robot's image.
        leftPortrait.loadImage(bean.getImg(), R.drawable.person_default);
        leftVipTag.setVisibility(View.GONE);
        rightVipTag.setVisibility(View.GONE);
        poiInfo.setVisibility(View.GONE);
    }
}
