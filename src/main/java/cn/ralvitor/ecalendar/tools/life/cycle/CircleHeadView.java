/*
 * Builds the header of a circle detail page and keeps it in step with one LifeCycleDetailBean. The
 * constructor inflates the layout and caches its child views, and bindData then copies the bean
 * into them. bindData must run before the focus button does anything, because onClick and
 * refreshFocusButton read the stored bean. Hot posts become inflated rows whose clicks open
 * LifeDetailsActivity and report the same position string the row was registered with; both places
 * use the shared statJson, which holds circle_id. Once the small cover loads, its bitmap is
 * blurred into the large cover and cached on disk. A tap on the focus button toggles the follow
 * state through ThemeHistoryManager and redraws the button on success.
 */
package cn.ralvitor.ecalendar.tools.life.cycle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.LifeCycleDetailBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.manager.BitmapUtil;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.bean.LifePost;
import cn.ralvitor.ecalendar.tools.life.net.AttentionApi;
import cn.ralvitor.ecalendar.tools.life.fishpool.ThemeHistoryManager;
import cn.ralvitor.eloader.image.ETImageView;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the focus button only; clicks on post rows go to
 * PostClickListener instances instead.
 */
public class CircleHeadView implements View.OnClickListener {

    private View headView;
    private LinearLayout topPostContainer,contentLayout;// 热门帖子容器
    private ETNetworkImageView coverImage,smallCoverImage;
    private TextView nameText,postCountText;
    /**
     * Gets circle_id in bindData and is serialized into every post row's position info and every
     * click report, so a row built before bindData would carry an empty object.
     */
    private JSONObject statJson = new JSONObject();
    private Activity activity;
    /**
     * Set only by bindData with a non-null bean; onClick guards against null, while
     * refreshFocusButton relies on being called after this is set.
     */
    private LifeCycleDetailBean circleDetail;
    private AttentionApi circleService;
    private TextView focusButton;
    private ImageView essenceTag;
    private ProgressBar loadingBar;

    public CircleHeadView(Activity activity) {
        this.activity = activity;
        // Inflated with no parent, so the caller must attach the returned view through getView.
        headView = LayoutInflater.from(this.activity).inflate(R.layout.view_life_cycle_details_head2, null);
        topPostContainer = headView.findViewById(R.id.ll_top_post_container);
        contentLayout = headView.findViewById(R.id.ll_content);
        coverImage = headView.findViewById(R.id.iv_cover);
        smallCoverImage = headView.findViewById(R.id.iv_cover_small);
        // The small cover is shown with corners rounded by 4dp converted to pixels for this
        // activity's density.
        smallCoverImage.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
        smallCoverImage.setImageRoundedPixel(CommonUtils.dpToPx(this.activity,4));
        nameText = headView.findViewById(R.id.tv_name);
        postCountText = headView.findViewById(R.id.tv_post_count);
        focusButton = headView.findViewById(R.id.tv_focus);
        focusButton.setOnClickListener(this);
        loadingBar = headView.findViewById(R.id.pb_loading);
        essenceTag = headView.findViewById(R.id.iv_tag_essence_subject);
    }

    public ETNetworkImageView getCoverImage(){
        return coverImage;
    }

    /**
     * A null bean returns early and leaves whatever was bound before on screen. Otherwise
     * circle_id goes into statJson first, so the post rows built next already carry it.
     */
    public void bindData(LifeCycleDetailBean circleDetail) {
        if(circleDetail == null){
            return;
        }
        this.circleDetail = circleDetail;
        try {
            statJson.put("circle_id", this.circleDetail.circle_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        fillHotPosts(this.circleDetail.topDatas);
        smallCoverImage.loadImageWithListener(this.circleDetail.image, -1, new ETNetImageView.ImageLoadListener() {
            @Override
            public void onLoadSuccess(ETNetImageView view) {
                // The blur runs only when the loader actually produced a bitmap; a failed load
                // leaves the large cover as it was.
                if(smallCoverImage.getImageBitmap() != null){
                    String fileName = CircleHeadView.this.circleDetail.image.substring(CircleHeadView.this.circleDetail.image.lastIndexOf("/")) + "_blur";
                    loadBlurCover(smallCoverImage.getImageBitmap(),fileName);
                }
            }

            @Override
            public void onLoadFailed(ETNetImageView view, String url) {

            }
        });
        nameText.setText(this.circleDetail.name);
        if(this.circleDetail.stat != null) {
            // Appending "" turns the count into a String; passing a bare int to setText would be
            // taken as a resource id.
            postCountText.setText(this.circleDetail.stat.post_count + "");
        }
        // Only is_excellent equal to 1 shows the essence tag; any other value hides it.
        essenceTag.setVisibility(this.circleDetail.is_excellent == 1?View.VISIBLE:View.GONE);
        refreshFocusButton();
    }

    /**
     * Returns nothing and sets the large cover directly. It reads a blurred copy cached under
     * TEMP_DIR if one exists, or else builds and saves one; any exception falls back to a fixed
     * background drawable.
     */
    private void loadBlurCover(final Bitmap bitmap, String key) {
        Bitmap blurBitmap;
        try {
            // Hashing the key gives a file name without slashes, and the same image URL always
            // maps to the same cache file, so rebinding reuses the earlier blur.
            String md5FileName = CommonUtils.hashBytesHex(key.getBytes());
            String path=  AppConstants.TEMP_DIR + md5FileName;
            // 优先读取本地缓存的模糊图
            if(BitmapUtil.fileExists(path)){
                blurBitmap = BitmapFactory.decodeFile(path);
            }else {
                // The source is passed through BitmapUtil.scale with 10 and then BitmapUtil.blur
                // with 8. The result is saved so the next call with the same key takes the decode
                // branch.
                Bitmap src = BitmapUtil.scale(bitmap, 10);
                blurBitmap = BitmapUtil.blur(src, 8, true);
                BitmapUtil.saveToFile(blurBitmap, path);
            }
            coverImage.setImageBitmap(blurBitmap);
        }catch (Exception e){
            coverImage.setImageResource(R.drawable.skin_background_avatar_background);
            e.printStackTrace();
        }
    }

    /**
     * A null or empty list hides the whole hot-post section. Otherwise the container is cleared
     * before rebuilding, so calling bindData again does not stack duplicate rows.
     */
    private void fillHotPosts(ArrayList<LifePost> posts) {
        if (posts == null || posts.size() == 0) {
            contentLayout.setVisibility(View.GONE);
            return;
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }
        topPostContainer.removeAllViews();
        for (int i = 0; i < posts.size(); i++) {
            LifePost post = posts.get(i);
            View itemView = LayoutInflater.from(activity).inflate(R.layout.view_life_hot_post, null);
            TextView topic = itemView.findViewById(R.id.tv_today_topic);
            CommonUtils.setTagStyle(topic, 1, 2);
            TextView des = itemView.findViewById(R.id.tv_des);
            // The description is trimmed so leading or trailing whitespace does not show in the
            // row.
            des.setText(post.getShowDesc().trim());

            // 热门区域最后一个帖子隐藏分割线
            if (i == posts.size() - 1) {
                itemView.findViewById(R.id.post_divider).setVisibility(View.GONE);
            }

            ETADLayout adLayout = itemView.findViewById(R.id.et_ad);
            // Each row's listener gets its zero-based index, and the position string uses index
            // plus one; e.g. the third post, i = 2, is registered as "-31.2.3", the same string
            // PostClickListener reports.
            adLayout.setOnClickListener(new PostClickListener(post, i));
            adLayout.setAdParams(post.tid, 7, post.is_anchor);
            adLayout.setPosInfo(post.content_model, "-31.2." + (i + 1), statJson.toString());
            topPostContainer.addView(itemView);
        }
    }



    public View getView() {
        return headView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the focus button is handled; any other view id is ignored.
        if (id != R.id.tv_focus) {// 关注按钮
            return;
        }
        // An empty login token opens the login screen and stops before the null check, so this
        // works even before bindData.
        if (TextUtils.isEmpty(SettingsCache.getInstance(activity).getLoginToken())) {// 未登录
            RegistAndLoginActivity.openLoginActivity(activity, activity.getString(R.string.please_login));
            return;
        }
        if (circleDetail == null) {
            return;
        }
        // The state is captured before the request and passed to followTheme. On success it is
        // flipped: 0 becomes 1 and any nonzero value becomes 0, e.g. is_attention 2 gives
        // isFollowed true and ends as 0.
        boolean isFollowed = circleDetail.is_attention != 0;
        ThemeHistoryManager.followTheme(activity, circleDetail.circle_id + "", isFollowed, new RequestCollector.SimpleListener() {
            @Override
            public void onCancel(Object data) {
            }

            @Override
            public void onStart() {
                loadingBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Object source) {
                // The callback can arrive after the activity is gone, so it returns without
                // touching views or the bean in that case.
                if (!CommonUtils.isContextAlive(activity)) {
                    return;
                }
                loadingBar.setVisibility(View.GONE);
                if(isFollowed){
                    circleDetail.is_attention = 0;
                }else{
                    circleDetail.is_attention = 1;
                }
                refreshFocusButton();
            }

            @Override
            public void onError(Object source) {
                if (!CommonUtils.isContextAlive(activity)) {
                    return;
                }
                // On error is_attention stays unchanged, so the button keeps showing the state
                // from before the tap.
                loadingBar.setVisibility(View.GONE);
                CommonUtils.showResToastCompat(activity, R.string.net_error);
            }
        });
    }

    private void followCircle() {
        ArrayList<String> addIDS = new ArrayList<>();
        addIDS.add(circleDetail.circle_id);
        circleService.addAttentionsAndThemes(activity, null, addIDS, new RequestCollector.SimpleListener() {
            @Override
            public void onCancel(Object data) {
            }

            @Override
            public void onStart() {
                loadingBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Object source) {
                loadingBar.setVisibility(View.GONE);
                circleDetail.is_attention = 1;
                refreshFocusButton();
            }

            @Override
            public void onError(Object source) {
                loadingBar.setVisibility(View.GONE);
                CommonUtils.showResToastCompat(activity, R.string.net_error);
            }
        });
    }

    private void unfollowCircle() {
        ArrayList<String> removeIDS = new ArrayList<>();
        removeIDS.add(circleDetail.circle_id);
        circleService.addThemeAttentions(activity, removeIDS, new RequestCollector.SimpleListener() {
            @Override
            public void onCancel(Object data) {
            }

            @Override
            public void onStart() {
                loadingBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Object source) {
                loadingBar.setVisibility(View.GONE);
                circleDetail.is_attention = 0;
                refreshFocusButton();
            }

            @Override
            public void onError(Object source) {
                loadingBar.setVisibility(View.GONE);
                CommonUtils.showResToastCompat(activity, R.string.net_error);
            }
        });
    }

    /**
     * Drawn only from is_attention: 0 shows the white focus label on the gradient background, and
     * any other value shows the dimmed focused label on a rounded e5e5e5 background with radius
     * 15.
     */
    private void refreshFocusButton(){
        if (circleDetail.is_attention == 0) {// 未关注
            focusButton.setText(activity.getString(R.string.focus));
            focusButton.setTextColor(activity.getResources().getColor(R.color.white));
            focusButton.setBackgroundResource(R.drawable.shape_gradient_button);
        } else {
            focusButton.setText(activity.getString(R.string.focused));
            focusButton.setTextColor(activity.getResources().getColor(R.color.white_60));
            CommonUtils.setRoundedStateBackground(focusButton, 15,activity.getResources().getColor(R.color.color_e5e5e5),activity.getResources().getColor(R.color.color_e5e5e5));
        }
    }

    /**
     * Binds one post and its row index so a click can open the post and report the position it was
     * shown at.
     */
    class PostClickListener implements View.OnClickListener {

        int position;
        LifePost post;

        public PostClickListener(LifePost post, int position) {
            super();
            this.position = position;
            this.post = post;
        }

        @Override
        public void onClick(View v) {
            // Repeated rapid taps are dropped before anything starts.
            if (ClickFilter.isFastClick()) {
                return;
            }
            if (post == null){
                return;
            }

            Intent intent = new Intent(activity, LifeDetailsActivity.class);
            intent.putExtra("tid", post.tid + "");
            // The post's object is passed to LifeDetailsActivity as a string under "objstring",
            // together with the tid and the forbidden flag.
            intent.putExtra("objstring", post.object.toString());
            intent.putExtra("isForbiden", post.isForbiden);
            intent.putExtra("isFromLifeCircle", true);
            activity.startActivity(intent);
            // Reported after the activity starts; position plus one matches the string the row was
            // registered with in fillHotPosts.
            EventReporter.report("click", post.tid, 7, post.is_anchor, "-31.2." + (position + 1), statJson.toString() + "");
        }
    }
}
