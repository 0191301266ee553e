/*
 * Builds the shared part of a post detail card (author head, name, sex icon, time, chat and more
 * buttons, title, shop row) around a content frame that each subclass fills with its own picture
 * layout. The constructor inflates the base layout, and findViews calls the subclass's
 * inflateContent on the frame, where subclasses register their image slots in imageViews. Callers
 * set the visibility options and then call bind for each item. bind fills every view and passes
 * the urls to bindImages, which subclasses route to showImages. Registered taps, including the
 * "view all" link of a long title, go to the listener with the bound item and position.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ItemClickListener;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.FishPoolItem;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;

public abstract class FishDetailHolder implements View.OnClickListener {
    protected FrameLayout contentLayout;
    protected LayoutInflater inflater;
    protected View rootView;
    protected Context context;
    protected ETADLayout adLayout;
    private ETNetworkImageView headImage;
    private ImageView sexImage;
    private TextView nameText;
    private TextView chatText;
    private TextView moreText;
    private TextView timeText;
    /**
     * Read only in bind, so setShowChat and setTimeVisible must be called before bind to change
     * the chat button.
     */
    private boolean showChat = true;
    private TextView titleText;
    private ConstraintLayout fromLayout;
    private ETNetworkImageView fromImage;
    private TextView fromNameText;
    private TextView placeText;
    /**
     * Filled by subclasses in inflateContent. An image's index in this list is the url index it
     * shows and the value of its id_detail_base_image tag.
     */
    protected ArrayList<ETNetworkImageView> imageViews = new ArrayList<>();
    @Nullable
    protected ItemClickListener<FishPoolItem> listener;
    protected int position;
    protected FishPoolItem item;

    public FishDetailHolder(Context context, ViewGroup parent) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflated without attaching; the caller adds getRootView() to its own container.
        rootView = inflater.inflate(R.layout.layout_fish_detail_base, parent, false);
        findViews();
    }

    public View getRootView() {
        return rootView;
    }

    public abstract View inflateContent(ViewGroup parent);

    public void findViews() {
        adLayout = rootView.findViewById(R.id.et_layout);
        headImage = rootView.findViewById(R.id.img_head);
        headImage.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        sexImage = rootView.findViewById(R.id.img_sex);
        nameText = rootView.findViewById(R.id.tv_name);
        chatText = rootView.findViewById(R.id.tv_chat);
        moreText = rootView.findViewById(R.id.tv_more);
        timeText = rootView.findViewById(R.id.tv_head_time);
        contentLayout = rootView.findViewById(R.id.layout_content);
        // This runs inside the base constructor, before any subclass field initializers.
        // inflateContent can therefore rely only on base members such as inflater and imageViews,
        // which are already set.
        inflateContent(contentLayout);

        titleText = rootView.findViewById(R.id.tv_title);
        fromLayout = rootView.findViewById(R.id.ll_from);
        fromImage = rootView.findViewById(R.id.img_from);
        fromNameText = rootView.findViewById(R.id.tv_from_name);
        placeText = rootView.findViewById(R.id.tv_place);

        headImage.setOnClickListener(this);
        chatText.setOnClickListener(this);
        moreText.setOnClickListener(this);
        fromLayout.setOnClickListener(this);
    }

    public void setShowChat(boolean visible) {
        showChat = visible;
    }

    public void setMoreVisible(boolean visible) {
        moreText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setHeadClickable(boolean clickable) {
        headImage.setOnClickListener(clickable ? this : (View.OnClickListener) null);
    }

    /**
     * Showing the time hides the more button and turns chat off for later binds. Hiding the time
     * leaves both as they were.
     */
    public void setTimeVisible(boolean visible) {
        if (visible) {
            timeText.setVisibility(View.VISIBLE);
            moreText.setVisibility(View.GONE);
            showChat = false;
        } else {
            timeText.setVisibility(View.GONE);
        }
    }

    public final void bind(FishPoolItem item, int position, String pageId) {
        // Any exception while binding is printed and swallowed, and views not yet reached keep
        // their earlier content.
        try {
            this.item = item;
            this.position = position;
            adLayout.setAdParams(item.getId(), 7, 0);
            adLayout.setPosInfo(item.getContentModel(), "", pageId);
            headImage.loadImage(item.getAvatar(), R.drawable.person_default);
            nameText.setText(item.getName());
            // Sex 0 picks the female icon and any other value picks the male one.
            sexImage.setImageResource(item.getSex() == 0 ? R.drawable.icon_sex_female : R.drawable.icon_sex_male);
            timeText.setText(CommonUtils.formatSmartTime(item.getTime(), false));
            // Chat shows only when showChat is on, item.selfPost() is false and item.canChat() is
            // true.
            if (showChat) {
                if (item.selfPost()) {
                    chatText.setVisibility(View.GONE);
                } else {
                    chatText.setVisibility(item.canChat() ? View.VISIBLE : View.GONE);
                }
            } else {
                chatText.setVisibility(View.GONE);
            }
            // The title is limited to four lines with a clickable "view all" suffix.
            setEllipsizedText(item.getTitle(), titleText, 4);
            if (TextUtils.isEmpty(item.getShopName())) {
                fromLayout.setVisibility(View.GONE);
            } else {
                fromLayout.setVisibility(View.VISIBLE);
                fromImage.loadImage(item.getShopAvatar(), R.drawable.life_img_store);
                fromNameText.setText(item.getShopName());
                placeText.setText(item.getShopDesc());
            }

            // Without urls the whole content frame is hidden and bindImages is not called, so the
            // image slots keep their last state.
            if (item.getUrls() != null && item.getUrls().size() > 0) {
                bindImages(item.getUrls());
                contentLayout.setVisibility(View.VISIBLE);
            } else {
                contentLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void bindImages(ArrayList<String> urls);

    public void setListener(@Nullable ItemClickListener<FishPoolItem> listener) {
        this.listener = listener;
    }

    protected void showImages(ArrayList<String> urls) {
        try {
            int size = imageViews.size();
            for (int i = 0; i < size; i++) {
                ETNetworkImageView view = imageViews.get(i);
                // The tag is cleared first so that a slot without a url carries no stale index
                // from an earlier bind.
                view.setTag(R.id.id_detail_base_image, null);
                // Slots past the url count become INVISIBLE, which keeps the layout's size, and
                // urls past the slot count are dropped. For example, three urls in a five-slot
                // holder show slots 0 to 2, tagged 0 to 2, and hide slots 3 and 4.
                if (i < urls.size()) {
                    view.setVisibility(View.VISIBLE);
                    view.setImageUrl(urls.get(i));
                    view.setTag(R.id.id_detail_base_image, i);
                    view.setOnClickListener(this);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setEllipsizedText(String src, final TextView textView, final int lines) {
        if (TextUtils.isEmpty(src)) {
            textView.setVisibility(View.GONE);
            return;
        } else {
            textView.setVisibility(View.VISIBLE);
        }
        TextPaint paint = textView.getPaint();
        // Lines are measured against the screen width less 30dp, not the view's own width.
        int textWidth = AppConstants.screenWidth - CommonUtils.dpToPx(context, 30.0F);
        final StaticLayout staticLayout = new StaticLayout(src, paint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        if (staticLayout.getLineCount() > lines) {
            // lineEnd is the index of the last character on line number lines (the fourth). For
            // example, if the fifth line starts at character 120, lineEnd is 119 and the text
            // keeps characters 0 to 114 before "...查看全部" ("... view all").
            int lineEnd = staticLayout.getLineStart(lines) - 1;
            String truncated = src.substring(0, lineEnd - 4) + "...查看全部";
            SpannableString sp = new SpannableString(truncated);
            textView.setText(sp);
            if (textView.getLineCount() > lines) {
                // 仍超出行数时再多裁两个字符
                truncated = src.substring(0, lineEnd - 6) + "...查看全部";
                sp = new SpannableString(truncated);
            }
            final String finalStr = truncated;
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    // Tapping the link swaps in the full text, drops link handling and then
                    // notifies the listener with the title view.
                    textView.setMovementMethod(null);
                    textView.setText(src);
                    if (listener != null) {
                        listener.onItemClick(textView, item, position);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.color_4c77d1));
                    ds.setUnderlineText(false);

                }
            };
            // The span covers only the last four characters, "查看全部", so the dots are not
            // clickable.
            sp.setSpan(span, finalStr.length() - "查看全部".length(), finalStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(sp);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // Short titles clear the movement method so that a reused view that once held a link
            // stops handling link taps.
            textView.setMovementMethod(null);
            textView.setText(src);
        }
    }

    @Override
    public void onClick(View v) {
        // The listener tells the source apart by v: the head, chat, more, the shop row, an image
        // (its index is in the id_detail_base_image tag) or the title view.
        if (listener != null) {
            listener.onItemClick(v, item, position);
        }
    }
}
