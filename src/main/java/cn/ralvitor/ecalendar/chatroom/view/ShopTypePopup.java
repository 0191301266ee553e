/*
 * Popup that lists shop types, with an "all" row first, anchored directly below a given view and
 * extending down to the bottom of the screen. Rows are first built from the types stored in
 * preferences, while a network request fetches fresh types in the background. A successful
 * response is written back to preferences and fills the list only if it had no type rows yet.
 * Failed requests are retried through a counter that the failure and error paths share. Selection
 * is passed to the listener through the adapter.
 */
package cn.ralvitor.ecalendar.chatroom.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.ralvitor.ecalendar.bean.gson.ShopTypeWrapper;
import cn.ralvitor.ecalendar.chatroom.adapter.ShopTypeAdapter;
import cn.ralvitor.ecalendar.chatroom.api.ShopSearchRequests;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.utils.rom.NotchScreenUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class ShopTypePopup extends PopupWindow {
    private View contentView;
    private RecyclerView shopList;
    private List<ShopTypeWrapper.ShopTypeData> shopTypes;
    private ShopTypeAdapter shopAdapter;
    /**
     * Measured once on the first showAt and kept for the life of the popup.
     */
    private int contentHeight;
    private Activity activity;
    /**
     * Shared by the failure and error callbacks across the whole retry chain of this popup.
     */
    private int retryCount=0;
    /**
     * Stays true until the first showAt, so only later shows refresh the adapter.
     */
    private boolean firstShow = true;

    public ShopTypePopup(Activity activity, OnTypeSelectListener listener) {
        super(activity);
        this.activity = activity;
        initView(listener);
    }

    private void initView(OnTypeSelectListener listener) {
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_window_greet_type, null);
        shopList = contentView.findViewById(R.id.rv_content);

        // A background drawable together with focusable and outside-touchable lets a tap outside
        // the popup dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setContentView(contentView);
        // The request starts before the adapter exists; saveShopTypes checks for a null adapter in
        // case the response returns first.
        loadShopTypes();

        shopAdapter = new ShopTypeAdapter(activity);
        shopTypes = AppPreferences.getInstance(activity).getShopTypes();
        ArrayList<Object> shops = new ArrayList<>();
        ShopTypeWrapper.ShopTypeData allItem = new ShopTypeWrapper.ShopTypeData();
        // The "all" row has an empty code, unlike the stored shop types.
        allItem.code = "";
        allItem.name = "全部";
        shops.add(allItem);
        shops.addAll(shopTypes);
        shopAdapter.setItems(shops);
        shopAdapter.setListener(listener);

        shopList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        shopList.setAdapter(shopAdapter);

        // A tap on the content area outside the list dismisses the popup.
        contentView.setOnClickListener(v -> dismiss());
    }

    private void loadShopTypes() {
        ShopSearchRequests.getShopTypes(new NetRequestHelper.ContextCallback(activity) {
            @Override
            public void onFail(@NonNull NetResponse netResponse) {
                // A failed status is not saved; it only triggers another request, up to the retry
                // limit.
                retryLoad((ShopTypeWrapper) netResponse);
            }

            @Override
            public void onSuccess(@NonNull NetResponse cacheResponse) {
                // Only a success response is written to preferences and can fill an empty list.
                saveShopTypes((ShopTypeWrapper) cacheResponse);
            }

            public void saveShopTypes(@NonNull ShopTypeWrapper response) {
                AppPreferences.getInstance(activity).setShopTypes(response.data);
                // Rows are replaced only while the adapter holds no type rows; since the "all" row
                // is always added first, a count of one or less means no types were set yet.
                if (shopAdapter != null && shopAdapter.getItemCount() <= 1) {
                    shopTypes = AppPreferences.getInstance(activity).getShopTypes();
                    ArrayList<Object> shops = new ArrayList<>();
                    ShopTypeWrapper.ShopTypeData allItem = new ShopTypeWrapper.ShopTypeData();
                    allItem.code = "";
                    allItem.name = "全部";
                    shops.add(allItem);
                    shops.addAll(shopTypes);
                    shopAdapter.setItems(shops);
                }
            }

            public void retryLoad(@NonNull ShopTypeWrapper response) {
                // retryCount is checked before it is incremented, so values 0 through 3 each allow
                // one more request: at most four extra requests from the failure and error paths
                // combined, after which the count stops at 4.
                if (!CommonUtils.isContextAlive(activity) || retryCount > 3) return;
                loadShopTypes();
                retryCount++;
            }

            @Override
            public void onError(VolleyError error) {
                // Uses the same limit and counter as retryLoad, so network errors and failure
                // responses together are limited to four retries.
                if (!CommonUtils.isContextAlive(activity) || retryCount > 3) return;
                loadShopTypes();
                retryCount++;
            }
        });
    }

    public void showAt(View target) {
        if (!CommonUtils.isContextAlive(activity) || contentView == null) return;
        // Measured with unspecified specs, which gives the content's natural height.
        if (contentHeight == 0) {
            contentView.measure(0, 0);
            contentHeight = contentView.getMeasuredHeight();
        }
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        int targetHeight = target.getHeight();
        int contentTop = location[1] + targetHeight;
        // The popup fills from just below the target to the screen bottom, plus the notch height;
        // for example, a target at y 300 that is 100 px tall gives contentTop 400, and with a 2000
        // px screen and an 80 px notch the height is 1680.
        setHeight(AppConstants.screenHeight - contentTop + NotchScreenUtils.getNotchHeight(ApplicationManager.appContext));
        showAtLocation(target, Gravity.NO_GRAVITY, 0, contentTop);
        if (!firstShow) {
            // Redraws rows on later shows so that changes made while the popup was hidden appear.
            shopAdapter.notifyDataSetChanged();
        }
        firstShow = false;
        EventReporter.report("view", -911L, 7, 0, "", "");
    }

    public interface OnTypeSelectListener {
        void onSelected(String typeName);
    }
}
