/*
 * Footer with recommend and not-recommend buttons that swaps them for a result line once a choice
 * exists. Both buttons send clicks to this item's inherited click handling. bind only records the
 * feed and position in inherited fields. The caller switches between button mode and result mode
 * through showVerifyState.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.item;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ItemClickListener;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.FishPoolItem;
import cn.lannenia.story.R;

public class VerifyBottomItem extends FishDetailFooter {
    private View recommendView, unRecommendView;
    private TextView resultText;

    public VerifyBottomItem(Context context, ItemClickListener<FishPoolItem> listener) {
        super(context, listener);
    }

    @Override
    public void inflateContent(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_verify_bottom_view, parent, true);
        recommendView = view.findViewById(R.id.tv_recommend);
        recommendView.setOnClickListener(this);
        unRecommendView = view.findViewById(R.id.tv_un_recommend);
        unRecommendView.setOnClickListener(this);
        resultText = view.findViewById(R.id.tv_result);
    }

    @Override
    public void bind(FishPoolItem feed, int feedPosition) {
        item = feed;
        position = feedPosition;
    }

    /**
     * Null means no choice yet: both buttons show, and the result text is hidden and emptied. Any
     * non-null state hides the buttons and renders the result.
     */
    public void showVerifyState(@Nullable VerifyState state) {
        if (state == null) {
            recommendView.setVisibility(View.VISIBLE);
            unRecommendView.setVisibility(View.VISIBLE);
            resultText.setVisibility(View.GONE);
            resultText.setText("");
        } else {
            recommendView.setVisibility(View.GONE);
            unRecommendView.setVisibility(View.GONE);
            resultText.setVisibility(View.VISIBLE);
            renderState(state);
        }
    }

    private void renderState(VerifyState state) {
        // Only type 1 takes this branch. Every other value gets the not-recommended text with the
        // reason after a bar, so a null reason is printed as "null".
        if (state.type == 1) {
            resultText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.life_icon_verify_ok, 0, 0, 0);
            resultText.setText("已选择：推荐");
        } else {
            resultText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.life_icon_verify_false, 0, 0, 0);
            resultText.setText("已选择：不推荐" + "|" + state.reason);
        }
    }

    public static class VerifyState {
        int type;//1：推荐，否则不推荐
        /**
         * The constructor always overwrites this default, so passing null leaves reason null.
         */
        String reason = "";

        public VerifyState(int type, String reason) {
            this.type = type;
            this.reason = reason;
        }
    }
}
