/*
 * Shows one question prompt card from a Life_ItemBean's promptInfo. A tap on the info card or the
 * join button opens the question's detail and chat screen and reports an ad click. bindItem must
 * run first, because until then no question is stored and taps do nothing.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.question.detail.QuestionDetailAndChatRoomActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.lannenia.story.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeQuestionCard {
    private Activity activity;
    private View view;
    private TextView labelText;
    private TextView titleText;
    private TextView questionText;
    private TextView joinButton;
    private TextView tipText;
    private ETADLayout adLayout;
    private Life_ItemBean.PromptInfo question;
    private View infoCard;

    public LifeQuestionCard(Activity activity, ViewGroup parent) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.item_life_question, parent, false);
        labelText = view.findViewById(R.id.tv_label);
        titleText = view.findViewById(R.id.tv_title);
        questionText = view.findViewById(R.id.tv_question);
        joinButton = view.findViewById(R.id.tv_join);
        tipText = view.findViewById(R.id.tv_tip);
        adLayout = view.findViewById(R.id.et_ad);
        infoCard = view.findViewById(R.id.cs_info_card);
        Drawable background = infoCard.getBackground();
        if (background != null) {
            // 204 / 2 is 102 out of 255, so the card background is drawn at about 40% opacity.
            background.setAlpha(204 / 2);
        }
        infoCard.setOnClickListener(v -> openQuestion());
        joinButton.setOnClickListener(v -> openQuestion());
    }

    /**
     * The detail screen opens only when requireLogin returns true. The click is reported whenever
     * a question is bound, whatever the login result.
     */
    private void openQuestion(){
        if (question != null) {
            if (LoginHelper.requireLogin(activity)) {
                QuestionDetailAndChatRoomActivity.open(activity, question.id);
            }
            adLayout.reportClick();
        }
    }

    public void bindItem(Life_ItemBean item){
        // A null item or missing promptInfo leaves the card showing its previous question.
        if (item != null && item.promptInfo != null) {
            question = item.promptInfo;
            labelText.setText(question.label);
            questionText.setText(question.prompt);
            titleText.setText(question.title);
            tipText.setText(question.desc);

            adLayout.setPosInfo(item.contentModel, "", buildExtraJson(item.promptInfo.id));
            adLayout.setAdParams(-2030, 28, 0);
        }
    }

    /**
     * Returns a one-key JSON object such as {"pid":"42"}. The JSONException catch only prints, so
     * an object string is always returned.
     */
    private String buildExtraJson(String pid) {
        JSONObject jsonEx = new JSONObject();
        try {
            jsonEx.put("pid", pid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonEx.toString();
    }

    public View getView() {
        return view;
    }
}
