/*
 * Shows a titled grid of hot search words as one card in the life feed, with optional "last read"
 * and preferences rows held in fields inherited from LifeBaseItem. bindItem fills the views from a
 * Life_ItemBean and gives the RecyclerView a new two-column adapter over that bean's hotWords.
 * Tapping the card's layout opens the bean through ETADLayout, first asking for confirmation when
 * the item is a download and the network is not WIFI. Tapping a word reports a click on the layout
 * and opens the search page for that word. The open callback posts an ArticleRequestEvent or shows
 * a network error toast, depending on the state it receives.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AnalyticsUtils;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.eventbus.event.ArticleRequestEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.search.SearchWebViewActivity;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.view.GridLayoutDivider;
import cn.lannenia.story.R;

import org.greenrobot.eventbus.EventBus;

public class HotWordCard extends LifeBaseItem implements View.OnClickListener {

    private View rootView;
    private ETADLayout adLayout;
    private Life_ItemBean item;
    private TextView descView;
    private TextView titleView;
    /**
     * Built on the first non-WIFI download tap and reused afterwards.
     */
    private NoticeDialog dialog;
    private RecyclerView hotWordList;
    private View lineView;
    /**
     * RecyclerView keeps every decoration it is given, so adding one on each bind would draw the
     * divider lines again on top of the old ones.
     */
    private boolean dividerAdded;
    /**
     * onIntentPrepared does nothing. onGiftState posts a non-refreshing ArticleRequestEvent for
     * state 0, shows a network error toast for state 1 and ignores other states.
     */
    private ETADLayout.OnItemOpenListener adCallback = new ETADLayout.OnItemOpenListener() {
        @Override
        public void onIntentPrepared(Intent intent) {

        }

        @Override
        public void onGiftState(int state) {
            if (state == 0) {
                // position and channelKey are read when the state arrives, so they carry the
                // card's values at that moment.
                ArticleRequestEvent event = new ArticleRequestEvent();
                event.position = position;
                event.source = channelKey;
                event.needRefresh = false;
                EventBus.getDefault().post(event);
            } else if (state == 1) {
                CommonUtils.showToastCompat(activity, activity.getResources().getString(R.string.netException));
            }
        }
    };

    /**
     * inflater and activity come from the base constructor, so super must run before inflating.
     */
    public HotWordCard(Activity activity) {
        super(activity);
        rootView = inflater.inflate(R.layout.life_hot_word_card, null);
        initViews();
    }

    private void initViews() {
        // The three inherited row fields are filled here; bindItem still checks them for null
        // before use.
        preferencesLayout = rootView.findViewById(R.id.ll_preferences);
        lastReadLayout = rootView.findViewById(R.id.ll_last_read);
        lastTimeView = rootView.findViewById(R.id.tv_last_time);
        adLayout = rootView.findViewById(R.id.et_layout);
        titleView = rootView.findViewById(R.id.tv_title);
        descView = rootView.findViewById(R.id.tv_desc);
        lineView = rootView.findViewById(R.id.view_line);
        hotWordList = rootView.findViewById(R.id.recyclerView);
        adLayout.setOnClickListener(this);
        lastReadLayout.setOnClickListener(this);
        preferencesLayout.setOnClickListener(this);
    }

    public View getView() {
        return rootView;
    }

    /**
     * Fills the card for one bean and rebuilds the word grid; any exception hides the whole card.
     */
    public void bindItem(Life_ItemBean item, final int position, int channelKey) {
        try {
            if (lastReadLayout != null && lastTimeView != null) {
                // The age of item.readTime is formatted and followed by the last-read suffix
                // string. The row shows only when hasTag is set.
                lastTimeView.setText(formatTimeAgo(item.readTime) + activity.getString(R.string.str_last_read_time));
                lastReadLayout.setVisibility(item.hasTag ? View.VISIBLE : View.GONE);
            }
            if (preferencesLayout != null) {
                if (item.hasPraise) {
                    preferencesLayout.setVisibility(View.VISIBLE);
                    // A view event is reported on every bind that shows the preferences row.
                    EventReporter.report("view", -2050L, 28, 0, "", "");
                } else {
                    preferencesLayout.setVisibility(View.GONE);
                }
            }
            // The separator line is shown only when the preferences row is hidden.
            if (item.hasPraise) {
                lineView.setVisibility(View.GONE);
            }else {
                lineView.setVisibility(View.VISIBLE);
            }
            this.position = position;
            this.item = item;
            adLayout.setAdParams(-1201L, 28, 0);
            titleView.setText(item.hotWordTitle);
            descView.setText(item.hotWordDesc);
            // Each bind sets a fresh layout manager and adapter; the divider decoration is added
            // only once per card.
            hotWordList.setLayoutManager(new GridLayoutManager(activity, 2));
            // The divider is 0.5dp in light grey (229,229,229) across 2 columns, with 15dp and
            // 10dp edge values. A new one is built on each bind, but only the first is ever added.
            GridLayoutDivider gridLayoutDivider = new GridLayoutDivider(activity, CommonUtils.dpToPx(activity, 0.5f), Color.argb(255, 229, 229, 229),
                    2);
            gridLayoutDivider.setEdgeOptions(CommonUtils.dpToPx(activity, 15f), CommonUtils.dpToPx(activity, 10f), false,
                    false);
            if (!dividerAdded) {
                hotWordList.addItemDecoration(gridLayoutDivider);
                dividerAdded = true;
            }

            // The adapter reads the item field rather than a copy, so it shows the words of the
            // most recently bound bean.
            hotWordList.setAdapter(new HotWordAdapter());

        } catch (Exception e) {
            e.printStackTrace();
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only downloads off WIFI go through the dialog; every other layout tap reports the click
        // and opens the item directly.
        if (v == adLayout) {
            if (item.isDownload == 1) {
                if(CommonUtils.getNetworkType(activity).equals("WIFI")){
                    AnalyticsUtils.reportFeedInfinite(activity, "read","postClick");
                    adLayout.openItem(item, adCallback);
                }else{
                    showDownloadDialog();
                }
            } else {
                AnalyticsUtils.reportFeedInfinite(activity, "read","postClick");
                adLayout.openItem(item, adCallback);
            }
        } else if (v == lastReadLayout) {
            sendRefresh();
        } else if (v == preferencesLayout) {
            openSettings();
        }
    }


    /**
     * The positive button opens whatever item is bound at the moment it is pressed; the negative
     * button only dismisses.
     */
    private void showDownloadDialog() {
        if (dialog == null) {
            dialog = new NoticeDialog(activity);
            dialog.setTitle(R.string.notice2);
            dialog.setMessageRes(R.string.str_downlod_dialog_msg);
            dialog.setPositiveButton(activity.getString(R.string.str_downlod), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtils.reportFeedInfinite(activity, "read","postClick");
                    adLayout.openItem(item, adCallback);
                }
            });
            dialog.setNegativeButton(activity.getString(R.string.btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * Nothing here needs freeing, so the body is empty.
     */
    @Override
    public void release() {

    }

    /**
     * The row count is the size of item.hotWords. An exception while binding a row is printed and
     * leaves that row as it was.
     */
    private class HotWordAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HotWordViewHolder(LayoutInflater.from(activity).inflate(R.layout.view_hot_word, parent,false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                ((HotWordViewHolder) holder).bindHotWord(item.hotWords.get(position), position);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return item.hotWords.size();
        }


        private class HotWordViewHolder extends RecyclerView.ViewHolder{

            TextView titleText;
            ImageView tagIcon;

            public HotWordViewHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.tv_content);
                tagIcon = itemView.findViewById(R.id.iv_tag);
            }

            /**
             * Types 1, 2 and 3 show a tag icon and cap the text at half the screen minus 45dp; any
             * other type hides the icon and allows half minus 25dp. On a 1080px screen at density
             * 3, that is 540 - 135 = 405px with a tag and 540 - 75 = 465px without.
             */
            public void bindHotWord(Life_ItemBean.HotWord hotWord, int position){
                final String text = hotWord.word;
                titleText.setText(text);

                switch (hotWord.type){
                    case 1:
                        //推荐
                        titleText.setMaxWidth(AppConstants.screenWidth / 2 - CommonUtils.dpToPx(activity,45f));
                        tagIcon.setImageResource(R.drawable.icon_tag_recom);
                        tagIcon.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        //热
                        titleText.setMaxWidth(AppConstants.screenWidth / 2 - CommonUtils.dpToPx(activity,45f));
                        tagIcon.setImageResource(R.drawable.icon_tag_hot);
                        tagIcon.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        //新
                        titleText.setMaxWidth(AppConstants.screenWidth / 2 - CommonUtils.dpToPx(activity,45f));
                        tagIcon.setImageResource(R.drawable.icon_tag_new);
                        tagIcon.setVisibility(View.VISIBLE);
                        break;
                    default:
                        titleText.setMaxWidth(AppConstants.screenWidth / 2 - CommonUtils.dpToPx(activity,25f));
                        tagIcon.setVisibility(View.GONE);
                        break;
                }

                // The listener is replaced on each bind, so it always searches the current word.
                // The click is reported through the card's layout before the search page opens.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adLayout.reportClick();
                        SearchWebViewActivity.startActivityForSearch(activity, text, "", 5);
                    }
                });
            }
        }
    }
}
