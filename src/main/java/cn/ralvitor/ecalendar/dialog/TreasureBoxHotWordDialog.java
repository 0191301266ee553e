/*
 * Shows a treasure-box reward together with a two-column grid of hot search words. The constructor
 * sizes the card to four fifths of the screen width and keeps its layout params, which each row
 * reads later to cap its word width. bindData sets the coin count and attaches an adapter that
 * reads treasureData.hot_words.words. Each row reports a view event when it is bound, and a tap on
 * a row reports a click, opens a search or a URL, and dismisses. A static showing flag, shared by
 * every instance, tracks visibility as in the other reward dialogs.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.coin.TreasureBoxResultBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.search.SearchWebViewActivity;
import cn.lannenia.story.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TreasureBoxHotWordDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private RelativeLayout rootLayout;
    private RecyclerView recyclerView;
    /**
     * Kept so that HotWordViewHolder can derive the word's maximum width from the card width.
     */
    private LinearLayout.LayoutParams layoutParams;
    private TreasureBoxResultBean.TreasureBoxData treasureData;

    public static boolean showing = false;
    private ImageView closeView;
    private TextView coinsView;

    public TreasureBoxHotWordDialog(Activity context) {
        super(context, R.style.no_background_dialog);
        this.activity = context;
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.dialog_treasure_box_hotword, null);
        recyclerView = contentView.findViewById(R.id.recyclerView);
        rootLayout = contentView.findViewById(R.id.rl_dialog);
        coinsView = contentView.findViewById(R.id.tv_coins);
        closeView = contentView.findViewById(R.id.ic_close);
        closeView.setOnClickListener(this);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutParams = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
        // For example, a 1080 px screen gives an 864 px card.
        layoutParams.width = AppConstants.screenWidth * 4 / 5;
        rootLayout.setLayoutParams(layoutParams);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0.6f);
        }
        lp.width = AppConstants.screenWidth;
        lp.height = AppConstants.screenHeight;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        setContentView(contentView);
    }

    public void bindData(TreasureBoxResultBean.TreasureBoxData treasureData) {
        try {
            this.treasureData = treasureData;
            coinsView.setText(treasureData.reward_coin + "");
            // Each call installs a new two-column layout manager and a new adapter, replacing any
            // earlier ones.
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
            // The adapter has no list of its own; it reads the treasureData field each time it
            // counts or binds.
            recyclerView.setAdapter(new HotWordAdapter());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        if (!CommonUtils.isContextAlive(activity)) {
            return;
        }
        super.show();
        showing = true;
    }


    @Override
    public void onClick(View v) {
        // Only the close icon is wired here; rows dismiss through their own listeners, and a tap
        // outside cancels the dialog.
        if (v == closeView) {
            dismiss();
        }
    }


    @Override
    public void dismiss() {
        // This returns early when the inherited context is not alive or the dialog is not showing,
        // so the shared flag is cleared only on a real close.
        if (!CommonUtils.isContextAlive(context) || !isShowing()) {
            return;
        }
        super.dismiss();
        showing = false;
    }

    /**
     * An inner class that reads the dialog's treasureData, layoutParams and activity directly.
     */
    private class HotWordAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.view_hot_word_treasure, parent, false);
            return new HotWordViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                HotWordViewHolder viewHolder = (HotWordViewHolder) holder;
                // A failure is caught per row, so one bad entry does not stop the others from
                // binding.
                viewHolder.bind(treasureData.hot_words.words.get(position), position);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // The row count is the size of the word list held in the current treasureData.
            return treasureData.hot_words.words.size();
        }

        private class HotWordViewHolder extends RecyclerView.ViewHolder {
            TextView contentView, positionView;
            ImageView tagView;

            public HotWordViewHolder(View itemView) {
                super(itemView);

                contentView = itemView.findViewById(R.id.tv_content);
                tagView = itemView.findViewById(R.id.iv_tag);
                positionView = itemView.findViewById(R.id.tv_position);
            }

            public void bind(final TreasureBoxResultBean.HotWord hotWord, int position) {

                final String word = hotWord.word;
                // Ranks are one-based, so position 0 shows "1".
                positionView.setText(String.valueOf(position + 1));
                contentView.setText(word);

                JSONObject object = new JSONObject();
                try {
                    object.put("adtitle", word);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The view event fires on every bind, so a row bound again by the RecyclerView is
                // reported again.
                EventReporter.report("view", -1022L, 28, 0, "", object.toString());

                // Types 1 to 3 show a tag icon and reserve 93 dp, while any other type hides the
                // tag and reserves 62 dp. The maximum width is half of the card width minus that
                // reserve. For example, with an 864 px card and 93 dp equal to 279 px, (864 − 279)
                // / 2 gives 292 in integer division.
                switch (hotWord.type) {
                    case 1:
                        contentView.setMaxWidth((layoutParams.width - CommonUtils.dpToPx(activity, 93)) / 2);
                        tagView.setImageResource(R.drawable.icon_tag_recom);
                        tagView.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        contentView.setMaxWidth((layoutParams.width - CommonUtils.dpToPx(activity, 93)) / 2);
                        tagView.setImageResource(R.drawable.icon_tag_hot);
                        tagView.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        contentView.setMaxWidth((layoutParams.width - CommonUtils.dpToPx(activity, 93)) / 2);
                        tagView.setImageResource(R.drawable.icon_tag_new);
                        tagView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        contentView.setMaxWidth((layoutParams.width - CommonUtils.dpToPx(activity, 62)) / 2);
                        tagView.setVisibility(View.GONE);
                        break;
                }

                // A new listener is set on every bind, capturing this row's hotWord and word, so a
                // recycled view never opens its previous word.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("adtitle", word);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventReporter.report("click", -1022L, 28, 0, "", object.toString());
                        // An empty URL starts a search for the word. Otherwise handleScheme is
                        // tried first, with WebViewActivity as the fallback. The dialog closes
                        // after any of these paths.
                        if (TextUtils.isEmpty(hotWord.url)) {
                            SearchWebViewActivity.startActivityForSearch(activity, word, "", 4);
                        } else {
                            if (!CommonUtils.handleScheme(activity, hotWord.url)) {
                                WebViewActivity.openWebView(activity, hotWord.url);
                            }
                        }
                        dismiss();
                    }
                });
            }
        }

    }
}
