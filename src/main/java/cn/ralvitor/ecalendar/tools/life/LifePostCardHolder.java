/*
 * Renders one feed card for a user post inside an ad-tracking layout: an author row with a follow
 * button, two preview images, a title clipped to two lines with a tappable tag that expands it,
 * and an optional store row. bind parses the item's JSON into a PostCardBean kept as shared state,
 * and both the click handler and the follow logic read and change that bean. Taps on the card,
 * avatar, follow button and store row all go to onClick, which dispatches on view id to open
 * details, a profile or a store, or to toggle following through AttentionApi. The constructor
 * wires the views, so bind and getView rely on it having run.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.PostCardBean;
import cn.ralvitor.ecalendar.bean.gson.Shop;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.tools.life.net.AttentionApi;
import cn.ralvitor.ecalendar.tools.life.fishpool.ShopDetailActivity;
import cn.ralvitor.ecalendar.utils.JsonBuilder;
import cn.ralvitor.ecalendar.utils.JsonUtils;
import cn.lannenia.story.R;

import org.json.JSONObject;

public class LifePostCardHolder implements View.OnClickListener {

    private View postView;
    private TextView attentionView;
    private ETNetworkImageView avatarView;
    private TextView nameView;
    private ETNetworkImageView partOneImage;
    private ETNetworkImageView partTwoImage;
    private TextView contentView;
    private ETNetworkImageView fromImage;
    private TextView fromNameView;
    private TextView placeView;
    private ViewGroup fromLayout;
    private Life_ItemBean itemBean;
    /**
     * Inflated root of the card and the view getView hands out; bind sets its ad parameters and
     * position info, and a tap on the post calls its reportClick.
     */
    private ETADLayout adLayout;
    /**
     * Parsed again from the item's JSON on each bind of a different item; it may be null or
     * incomplete, which bind and onClick guard against, and onFocusClick changes its user's focus
     * value in place.
     */
    private PostCardBean postCard;
    /**
     * Created on the first follow tap and reused for later ones.
     */
    private AttentionApi focusHelper;

    public LifePostCardHolder(ViewGroup viewGroup) {
        // Inflated with attachToRoot false, so the caller must add getView() to a parent itself.
        adLayout = (ETADLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_life_post_feed_card, viewGroup, false);
        avatarView = adLayout.findViewById(R.id.iv_avatar);
        nameView = adLayout.findViewById(R.id.tv_name);
        attentionView = adLayout.findViewById(R.id.tv_attention);
        partOneImage = adLayout.findViewById(R.id.iv_part1);
        partTwoImage = adLayout.findViewById(R.id.iv_part2);
        contentView = adLayout.findViewById(R.id.tv_content);
        fromImage = adLayout.findViewById(R.id.img_from);
        fromNameView = adLayout.findViewById(R.id.tv_from_name);
        placeView = adLayout.findViewById(R.id.tv_place);

        fromLayout = adLayout.findViewById(R.id.ll_from);

        postView = adLayout.findViewById(R.id.view_post);

        // All four clickable areas share this holder as their listener; onClick tells them apart
        // by view id.
        postView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        attentionView.setOnClickListener(this);
        fromLayout.setOnClickListener(this);
    }

    public View getView() {
        return adLayout;
    }

    public void bind(Life_ItemBean bean, int parentPosition, int childPosition, String param) {
        // Identity check: binding the same item object again skips all work, so the card keeps any
        // follow state changed since the last bind.
        if (itemBean == bean) {
            return;
        }
        this.itemBean = bean;
        postCard = JsonUtils.fromJson(bean.json.toString(), PostCardBean.class);
        // A card needs a user and at least two images because both preview slots read indices 0
        // and 1 below; otherwise the post view is hidden and the rest of bind is skipped, with
        // itemBean already updated.
        if (postCard == null || postCard.user == null || postCard.images == null || postCard.images.size() < 2) {
            postView.setVisibility(View.GONE);
            return;
        }

        postView.setVisibility(View.VISIBLE);
        PostCardBean.UserBean userBean = postCard.user;

        adLayout.setAdParams(-2040, 28, 0);
        // Attaches the post id as custom JSON position info, e.g. {"pid": 123} for post 123.
        JSONObject customPosJson = JsonBuilder.create()
                .put("pid", postCard.id)
                .build();
        adLayout.setPosInfo("", "", customPosJson.toString());

        avatarView.loadImage(userBean.avatar, R.drawable.person_default);
        nameView.setText(userBean.nick);
        // Sets label, background and enabled state from the author's focus code.
        updateFocusButton(userBean.focus);

        partOneImage.setImageUrl(postCard.images.get(0));
        partTwoImage.setImageUrl(postCard.images.get(1));

        // An empty title hides the content view; a long one is cut to two lines with an expand
        // tag.
        setClampedText(postCard.title, contentView, 2);

        Shop store = postCard.store;

        // Without a store the source row is hidden, and onClick also ignores taps on it.
        if (store == null) {
            fromLayout.setVisibility(View.GONE);
        } else {
            fromLayout.setVisibility(View.VISIBLE);;
            fromImage.loadImage(store.image, R.drawable.life_img_store);
            fromNameView.setText(store.title);
            placeView.setText(store.desc);
        }
    }

    /**
     * Shows text cut to maxLines with a clickable tag at the end that restores the full text.
     * Lines are measured with a StaticLayout using the view's paint and a width of screen width
     * minus 30dp, not the view's laid-out width.
     */
    private void setClampedText(String text, final TextView view, int maxLines) {
        final Context context = view.getContext();
        // Empty or null text hides the view and leaves its previous text in place.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
            return;
        }

        view.setVisibility(View.VISIBLE);

        TextPaint textPaint = view.getPaint();
        int width = AppConstants.screenWidth - CommonUtils.dpToPx(context, 30);
        StaticLayout staticLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

        if (staticLayout.getLineCount() > maxLines) {
            // getLineStart(maxLines) is the first character that would not fit, so one less is the
            // last visible index; e.g. with maxLines 2 and a third line starting at 50,
            // lastCharShown is 49.
            int lastCharShown = staticLayout.getLineStart(maxLines) - 1;
            int textLength = text.length();

            int appendTag = "查看全部".length();

            // Makes room for the tag by dropping as many characters as the tag has: 49 minus 4
            // gives 45, so the text becomes the first 45 characters, an ellipsis and the tag.
            int index = lastCharShown - appendTag;
            // A cut point outside the text falls back to the full text with no link handling.
            if (index < 0 || index > textLength) {
                view.setText(text);
                view.setMovementMethod(null);
                return;
            }
            String clamped = text.substring(0, index) + "...查看全部";
            SpannableString spannable = new SpannableString(clamped);

            // Set once so the view's own line count can be checked against the clipped string.
            view.setText(spannable);

            /*
             * 截断后仍超出行数时，多截去一些字符
             */
            if (view.getLineCount() > maxLines) {
                // Second attempt cuts 6 characters back from the last visible one, e.g. 49 minus 6
                // gives 43.
                index = lastCharShown - 6;
                if (index < 0 || index > textLength) {
                    view.setText(text);
                    view.setMovementMethod(null);
                    return;
                }
                clamped = text.substring(0, index) + "...查看全部";
                spannable = new SpannableString(clamped);
            }

            // The span covers only the tag at the end of clamped and is computed from clamped's
            // current length, so it matches whichever cut was used.
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Expanding clears the movement method, then restores the plain full text.
                    view.setMovementMethod(null);
                    view.setText(text);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);

                    // Draws the tag in a fixed color without the default link underline.
                    ds.setColor(context.getResources().getColor(R.color.color_4c77d1));
                    ds.setUnderlineText(false);
                }
            }, clamped.length() - appendTag, clamped.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            view.setText(spannable);
            // LinkMovementMethod is what lets the ClickableSpan receive taps.
            view.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // Short text clears any movement method left from an earlier clipped bind, since the
            // view is reused.
            view.setMovementMethod(null);
            view.setText(text);
        }
    }

    /**
     * Focus codes 1 and 3 both count as following: followed label, grey background, button
     * disabled. Any other value shows the follow label on a gradient background, enabled.
     */
    private void updateFocusButton(int focus) {
        // Visibility and enabled state are reset first because an earlier call may have disabled
        // the button.
        attentionView.setVisibility(View.VISIBLE);
        attentionView.setEnabled(true);
        if (focus == 1 || focus == 3) {
            attentionView.setText(R.string.focused);
            attentionView.setEnabled(false);
            attentionView.setBackgroundResource(R.drawable.shape_sd8d8d8_r16);
        } else {
            attentionView.setText(R.string.focus);
            attentionView.setBackgroundResource(R.drawable.shape_gradient_button_r16);
        }
    }

    private void onFocusClick(final Context context) {
        // Disabled during the request so repeated taps do not send duplicate requests.
        attentionView.setEnabled(false);

        if (focusHelper == null) {
            focusHelper = new AttentionApi();
        }

        final PostCardBean.UserBean userBean = postCard.user;
        // Uses the same 1-or-3 rule as updateFocusButton to choose between unfollowing and
        // following.
        if (userBean.focus == 1 || userBean.focus == 3) {//点击取消关注
            focusHelper.cancelAttention(context, userBean.userKey, new RequestCollector.SimpleListener() {
                @Override
                public void onCancel(Object data) {
                }

                @Override
                public void onSuccess(Object response) {
                    // The new state is written into the shared postCard user, so the next tap
                    // picks the opposite action.
                    userBean.focus = 0;
                    updateFocusButton(userBean.focus);
                }

                @Override
                public void onError(Object error) {
                    // On failure the button is enabled again and the state stays unchanged; the
                    // toast shows the server's desc when the error is a NetResponse with a
                    // non-empty desc, otherwise the generic network error string.
                    attentionView.setEnabled(true);
                    String desc = context.getString(R.string.net_error);
                    if (error instanceof NetResponse) {
                        NetResponse response = (NetResponse) error;
                        if (!TextUtils.isEmpty(response.desc)) {
                            desc = response.desc;
                        }
                    }
                    CommonUtils.showToastCompat(context, desc);
                }

                public void onFinish() {
                    attentionView.setEnabled(true);
                }
            });
        } else {//点击关注
            focusHelper.addAttention(context, userBean.userKey, new RequestCollector.SimpleListener() {
                @Override
                public void onSuccess(Object response) {

                    // Following sets code 1, which updateFocusButton shows as followed and
                    // disabled.
                    userBean.focus = 1;
                    updateFocusButton(userBean.focus);
                }

                @Override
                public void onError(Object error) {

                    attentionView.setEnabled(true);
                    String desc = context.getString(R.string.net_error);
                    if (error instanceof NetResponse) {
                        NetResponse response = (NetResponse) error;
                        if (!TextUtils.isEmpty(response.desc)) {
                            desc = response.desc;
                        }
                    }
                    CommonUtils.showToast(desc);
                }

                public void onFinish() {
                    attentionView.setEnabled(true);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        // Nothing has been parsed yet, so no tap has data to act on.
        if (postCard == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_avatar:
                if (postCard.user == null) {
                    return;
                }
                // ClickFilter.isFastClick drops rapid repeat taps; a dropped tap also sends no
                // event report.
                if (ClickFilter.isFastClick()) {
                    return;
                }
                // Reports the tap with the author uid as JSON, then opens the author's profile by
                // userKey.
                EventReporter.report("click", -2041L, 28,
                        0, "", JsonBuilder.create().put("uid", String.valueOf(postCard.user.uid)).build().toString());
                UserProfileActivity.openLifeMyThreadActivity(v.getContext(), postCard.user.userKey, "", 0);
                break;
            case R.id.tv_attention:
                if (postCard.user == null) {
                    return;
                }
                if (ClickFilter.isFastClick()) {
                    return;
                }

                EventReporter.report("click", -2042L, 28,
                        0, "", JsonBuilder.create()
                                .put("uid", String.valueOf(postCard.user.uid)).build().toString());
                // The event is reported before the request, so it is counted whether or not
                // following succeeds.
                onFocusClick(v.getContext());
                break;
            case R.id.view_post:
                if (ClickFilter.isFastClick()) {
                    return;
                }
                // Click reporting on the ad layout happens before the detail screen opens with the
                // post id as tid.
                adLayout.reportClick();

                Context context = v.getContext();
                Intent intent = new Intent(context, LifeDetailsActivity.class);
                intent.putExtra("isFromLifeCircle", true);
                intent.putExtra("tid", postCard.id);
                context.startActivity(intent);

                break;
            case R.id.ll_from:
                Shop store = postCard.store;
                if (store == null) {
                    return;
                }

                // Store row taps are not filtered for repeats; they report the store id and open
                // its detail page.
                EventReporter.report("click", -2043L, 28,
                        0, "", JsonBuilder.create()
                                .put("from", "waterfall")
                                .put("sid", store.id).build().toString());

                ShopDetailActivity.start(v.getContext(), store.id, "shop_content");

                break;
        }
    }
}
