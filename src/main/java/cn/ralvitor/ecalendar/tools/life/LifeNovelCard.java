/*
 * Shows a feed card of up to three book covers, each in its own clickable ad layout slot, and
 * opens the detail screen for the tapped book. Four parallel arrays hold the views of each slot,
 * so index i is one book's layout, title, name and cover. The statistics position and args, and
 * the page-view type, are stored by setters and applied to the slots in bindData, so the setters
 * must run before bindData to reach the slots. The item bound by bindData is later read by the
 * click handler to find the tapped book.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AnalyticsUtils;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.lannenia.story.R;

/**
 * 小说的条目
 *
 */
public class LifeNovelCard extends LifeBaseItem implements View.OnClickListener {

    /**
     * Index i of this and the three arrays below belongs to the same book slot.
     */
    private ETADLayout[] adLayouts = new ETADLayout[3];
    private TextView[] titles = new TextView[3];
    private TextView[] names = new TextView[3];
    private ETNetworkImageView[] images = new ETNetworkImageView[3];
    private Life_ItemBean item;
    private int itemWidth;
    private int mode;
    /**
     * Defaults to empty until setTongjiData runs; passed to the slots in bindData and to the
     * detail screen in openDetail.
     */
    private String pos = "";
    private String args = "";
    private View view;
    private int pvAddType;

    public LifeNovelCard(Activity activity) {
        super(activity);
        view = inflater.inflate(R.layout.life_novel_card, null);
        // Each cover gets a third of screenWidth after 70dp is removed for padding and gaps.
        itemWidth = (AppConstants.screenWidth - CommonUtils.dpToPx(this.activity, 70.0F)) / 3;
        initViews();
    }

    private void initViews() {
        preferencesLayout = view.findViewById(R.id.ll_preferences);
        lastReadLayout = view.findViewById(R.id.ll_last_read);
        lastTimeView = view.findViewById(R.id.tv_last_time);
        titles[0] = view.findViewById(R.id.tv_title0);
        titles[1] = view.findViewById(R.id.tv_title1);
        titles[2] = view.findViewById(R.id.tv_title2);
        names[0] = view.findViewById(R.id.tv_name0);
        names[1] = view.findViewById(R.id.tv_name1);
        names[2] = view.findViewById(R.id.tv_name2);
        images[0] = view.findViewById(R.id.imageView0);
        images[1] = view.findViewById(R.id.imageView1);
        images[2] = view.findViewById(R.id.imageView2);
        adLayouts[0] = view.findViewById(R.id.et_layout0);
        adLayouts[1] = view.findViewById(R.id.et_layout1);
        adLayouts[2] = view.findViewById(R.id.et_layout2);

        int width = itemWidth;
        // Integer arithmetic makes the ratio 10000 / 75 = 133, so a 290px-wide cover is 290 * 133
        // / 100 = 385px tall, a portrait shape about 3:4.
        int ratio = 100 * 100 / 75;
        int height = width * ratio / 100;
        // All three covers share this one params object, since they have the same size and no
        // margins.
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(width, height);
        for (int i = 0; i < adLayouts.length; i++) {
            images[i].setLayoutParams(imgParams);
        }
        lastReadLayout.setOnClickListener(this);
        preferencesLayout.setOnClickListener(this);
        adLayouts[0].setOnClickListener(this);
        adLayouts[1].setOnClickListener(this);
        adLayouts[2].setOnClickListener(this);

    }

    public View getView() {
        return view;
    }

    public void bindData(Life_ItemBean item, int position, int mode) {
        // Any exception while binding is printed and the whole card is hidden instead of being
        // shown half filled.
        try {
            this.mode = mode;
            this.position = position;
            this.item = item;
            if (lastReadLayout != null && lastTimeView != null) {
                lastTimeView.setText(formatTimeAgo(item.readTime) + activity.getString(R.string.str_last_read_time));
                lastReadLayout.setVisibility(item.hasTag ? View.VISIBLE : View.GONE);
            }
            if (preferencesLayout != null) {
                if (item.hasPraise) {
                    preferencesLayout.setVisibility(View.VISIBLE);
                    EventReporter.report("view", -2050L, 28, 0, "", "");
                } else {
                    preferencesLayout.setVisibility(View.GONE);
                }
            }
            // All slots are hidden first; with no books the method then returns early and every
            // slot stays hidden.
            for (ETADLayout layout : adLayouts) {
                layout.setVisibility(View.INVISIBLE);
            }
            if (item.books == null || item.books.size() <= 0) {
                return;
            }
            // Only the first three books are bound. Slots with no book stay hidden.
            for (int i = 0, yuNum = 3; i < (item.books.size() > 3 ? yuNum
                    : item.books.size()); i++) {
                adLayouts[i].setVisibility(View.VISIBLE);
                titles[i].setText(item.books.get(i).title);
                names[i].setText(item.books.get(i).title);
                images[i].setImageUrl(item.books.get(i).image);
                // pvAddType and pos/args take their values from the setters, so those setters must
                // be called before this bind.
                adLayouts[i].setItemPvAddType(pvAddType);
                adLayouts[i].setPosInfo(item.books.get(i).contentModel, this.pos, this.args);
                adLayouts[i].setAdParams(item.books.get(i).itemId, mode, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_preferences:
                openSettings();
                break;
            case R.id.ll_last_read:
                sendRefresh();
                break;
            case R.id.et_layout0:
                // Hidden slots keep their click listener, so this visibility check stops a tap on
                // a slot with no book from reading past the end of the books list.
                if (adLayouts[0].getVisibility() == View.VISIBLE) {
                    AnalyticsUtils.reportFeedInfinite(activity, "read", "postClick");
                    openDetail(adLayouts[0], item.books.get(0));
                }
                break;
            case R.id.et_layout1:
                if (adLayouts[1].getVisibility() == View.VISIBLE) {
                    AnalyticsUtils.reportFeedInfinite(activity, "read", "postClick");
                    openDetail(adLayouts[1], item.books.get(1));
                }
                break;
            case R.id.et_layout2:
                if (adLayouts[2].getVisibility() == View.VISIBLE) {
                    AnalyticsUtils.reportFeedInfinite(activity, "read", "postClick");
                    openDetail(adLayouts[2], item.books.get(2));
                }
                break;
        }
    }

    private void openDetail(ETADLayout view, Life_ItemBean.BookInfo book) {
        // Repeated taps in quick succession are dropped by ClickFilter before anything is
        // reported.
        if (ClickFilter.isFastClick()) {
            return;
        }

        if (book == null) {
            return;
        }
        // The click is reported for every book that reaches this point; only the "post" action
        // type then opens a screen.
        view.reportClick();
        if (TextUtils.equals(book.actionType, "post")) {
            Intent it = new Intent(activity, LifeDetailsActivity.class);
            // NEW_TASK is set on the intent before it is started from the activity.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.putExtra("md", mode);
            it.putExtra("tid", book.postId + "");
            it.putExtra("pos", pos);
            it.putExtra("args", args);
            it.putExtra("title", book.title);
            it.putExtra("c_m", book.contentModel);
            it.putExtra("headline_category_id", tag);
            activity.startActivity(it);
            reportTagClick();
        }

    }

    public void setTongjiData(String from, String pos, String args) {
        this.pos = pos;
        // Uses the item from the last bindData call, so the online flag matches the current item
        // only when this runs after binding; the new args reach the slots only on the next
        // bindData.
        if (item != null && !TextUtils.isEmpty(item.chatRoomTag)) {
            args = CommonUtils.addOnlineFlag(args, item.chatRoomTag);
        }
        this.args = args;
    }

    public void setPvAddType(int type) {
        pvAddType = type;
    }

    /**
     * Applies at once to all three slots; null slots are skipped.
     */
    public void setNeedStatistics(boolean needStatistics) {
        for (ETADLayout layout : adLayouts) {
            if (layout != null) {
                layout.setIsNeedTongji(needStatistics);
            }
        }
    }

    @Override
    public void release() {
        try {
            // Loops over the three cover images; a failure is printed and swallowed, so release
            // never throws.
            for (int i = 0; i < adLayouts.length; i++) {
                images[i].recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
