/*
 * Bottom sheet that shows the appreciation gifts stored in AppPreferences as a horizontal row. The
 * dialog builds an AppreciateDialogAdapter over that list and passes itself as the
 * ViewIndexListener. Each AppreciateDialogHolder forwards a filtered row click, with its bound
 * position, back to onItemClick. onItemClick looks the gift up in the adapter's list, hands it to
 * the CycleSelectListener and dismisses. The gift list is read once in the constructor, so later
 * preference changes need a new dialog.
 */
package cn.ralvitor.ecalendar.dialog.appreciate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.InitInfoBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.SpaceItemDecoration;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.ViewIndexListener;
import cn.ralvitor.ecalendar.tools.life.listener.CycleSelectListener;
import cn.lannenia.story.R;

import java.util.List;

public class AppreciateDialog extends BaseDialog implements ViewIndexListener {

    private Context context;
    private RecyclerView recyclerView;
    private AppreciateDialogAdapter adapter;
    private CycleSelectListener callback;

    public AppreciateDialog(@NonNull Context context, CycleSelectListener callback) {
        this(context, R.style.no_background_bottom_in_dialog, callback);
    }

    public AppreciateDialog(@NonNull Context context, int themeResId, CycleSelectListener callback) {
        super(context, themeResId);

        Window window = getWindow();
        ViewGroup parent = window.findViewById(android.R.id.content);
        // Full screen width and bottom gravity make the dialog sit as a bottom sheet.
        window.getAttributes().width = AppConstants.screenWidth;
        window.setGravity(Gravity.BOTTOM);
        setContentView(R.layout.dialog_appreciate);


        this.context = context;
        recyclerView = findViewById(R.id.rv_content);

        AppPreferences preferences = AppPreferences.getInstance(context);
        // getItemCount treats a null list as zero rows, so a missing gift list shows an empty
        // strip.
        List<InitInfoBean.AppreciateGift> giftList = preferences.getAppreciateGiftList();
        adapter = new AppreciateDialogAdapter(this.context, giftList, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        int space = CommonUtils.dpToPx(context, 15f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, space, space, space));
        this.callback = callback;
    }

    @Override
    public void onItemClick(View v, int position) {
        // When the listener or the gift list is missing, nothing happens, not even dismissal.
        // Otherwise the gift is passed with an empty second argument and the dialog closes.
        if (adapter != null && adapter.gifts != null && callback != null) {
            InitInfoBean.AppreciateGift gift = adapter.gifts.get(position);
            callback.onGiftSelected(gift, "");
            dismiss();
        }
    }

    /**
     * Binds each gift to a holder. The list is used by reference and is read directly by the
     * enclosing dialog's onItemClick.
     */
    public static class AppreciateDialogAdapter extends RecyclerView.Adapter<AppreciateDialogHolder> {

        private Context context;
        private List<InitInfoBean.AppreciateGift> gifts;
        private ViewIndexListener callback;

        public AppreciateDialogAdapter(Context context, List<InitInfoBean.AppreciateGift> gifts, ViewIndexListener callback) {
            this.context = context;
            this.gifts = gifts;
            this.callback = callback;
        }

        @Override
        public AppreciateDialogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_appreciate_gift, parent, false);
            return new AppreciateDialogHolder(itemView, context, callback);
        }

        @Override
        public void onBindViewHolder(AppreciateDialogHolder holder, int position) {
            holder.bindData(gifts.get(position), position);
        }

        @Override
        public int getItemCount() {
            return gifts == null ? 0 : gifts.size();
        }
    }

    /**
     * Holds one gift tile's views and the listener it reports clicks to, and keeps its own
     * reference to the item view for resizing.
     */
    public static class AppreciateDialogHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private ETNetworkImageView coinImageView;
        private TextView typeView;
        private TextView coinView;
        private Context context;
        private ViewIndexListener callback;

        public AppreciateDialogHolder(View itemView, Context context, ViewIndexListener callback) {
            super(itemView);
            this.itemView = itemView;
            coinImageView = itemView.findViewById(R.id.iv_coin);
            typeView = itemView.findViewById(R.id.tv_appreciate_type);
            coinView = itemView.findViewById(R.id.tv_coin);
            this.context = context;
            this.callback = callback;
        }

        public void bindData(final InitInfoBean.AppreciateGift gift, final int position) {
            if (gift == null) {
                return;
            }
            // Each tile takes a quarter of the screen width after 75 dp is removed, which is five
            // times the 15 dp spacing set in the dialog. For example, a 1080 px screen where
            // dpToPx gives 225 px yields (1080 - 225) / 4 = 213 px after truncation.
            int width = (int) (((float) (AppConstants.screenWidth - CommonUtils.dpToPx(context, 75f))) * 1f / 4f);
            itemView.getLayoutParams().width = width;

            coinImageView.loadImage(gift.detail_img, R.drawable.feed_detail_img_gold);
            typeView.setText(gift.name);
            coinView.setText(gift.gold + "金币");
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that ClickFilter.isFastClick flags as rapid repeats are dropped, so one
                    // gift is not sent twice before the dialog closes.
                    if (ClickFilter.isFastClick()) {
                        return;
                    }
                    if (callback != null) {
                        // Reports the position captured at bind time; each rebind replaces the
                        // listener, so the position stays current.
                        callback.onItemClick(v, position);
                    }
                }
            });
        }
    }
}
