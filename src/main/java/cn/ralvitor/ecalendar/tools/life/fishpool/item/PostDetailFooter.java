/*
 * Footer for a post detail: shows the date, distance, view count, a row of up to six avatars of
 * users who appreciated the post with the total, and the comment count. inflateContent must run
 * before bind, since it attaches the footer layout to the given parent and collects the views that
 * bind writes to. The avatar slots live in three index-aligned lists, with slot i's frame, image
 * and count text at index i. Taps on the appreciate row and text, the empty-appreciate prompt,
 * comment and add-comment reach the inherited onClick, which reports the view with the item and
 * position stored by bind.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ItemClickListener;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.FishPoolItem;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;

public class PostDetailFooter extends FishDetailFooter {
    protected TextView timeText;
    protected TextView distanceText;
    protected TextView seeText;
    protected TextView appreciateText;
    protected TextView appreciateCountText;
    protected TextView commentText;
    protected TextView addCommentText;
    protected LinearLayout appreciateLayout;
    protected TextView emptyAppreciateText;

    /**
     * Kept in the order fl_user_0 to fl_user_5; setAppreciateUsers relies on all three lists
     * having the same length.
     */
    protected ArrayList<FrameLayout> userLayouts = new ArrayList<>();
    protected ArrayList<ETNetworkImageView> userImages = new ArrayList<>();
    protected ArrayList<TextView> userCountTexts = new ArrayList<>();

    public PostDetailFooter(Context context, ItemClickListener<FishPoolItem> listener) {
        super(context, listener);
    }

    @Override
    public void inflateContent(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_fish_detail_bottom_post, parent, true);
        timeText = view.findViewById(R.id.tv_time);
        distanceText = view.findViewById(R.id.tv_distance);
        seeText = view.findViewById(R.id.tv_see);
        appreciateText = view.findViewById(R.id.tv_appreciate);
        appreciateCountText = view.findViewById(R.id.tv_appreciate_num);
        commentText = view.findViewById(R.id.tv_comment);
        addCommentText = view.findViewById(R.id.tv_add_comment);
        appreciateLayout = view.findViewById(R.id.ll_appreciate);
        emptyAppreciateText = view.findViewById(R.id.tv_empty_appreciate);

        FrameLayout frameLayout;
        ETNetworkImageView avatar;
        TextView count;

        frameLayout = view.findViewById(R.id.fl_user_0);
        avatar = view.findViewById(R.id.img_user_0);
        avatar.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        count = view.findViewById(R.id.tv_appreciate_count_0);
        userLayouts.add(frameLayout);
        userImages.add(avatar);
        userCountTexts.add(count);

        frameLayout = view.findViewById(R.id.fl_user_1);
        avatar = view.findViewById(R.id.img_user_1);
        avatar.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        count = view.findViewById(R.id.tv_appreciate_count_1);
        userLayouts.add(frameLayout);
        userImages.add(avatar);
        userCountTexts.add(count);

        frameLayout = view.findViewById(R.id.fl_user_2);
        avatar = view.findViewById(R.id.img_user_2);
        avatar.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        count = view.findViewById(R.id.tv_appreciate_count_2);
        userLayouts.add(frameLayout);
        userImages.add(avatar);
        userCountTexts.add(count);

        frameLayout = view.findViewById(R.id.fl_user_3);
        avatar = view.findViewById(R.id.img_user_3);
        avatar.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        count = view.findViewById(R.id.tv_appreciate_count_3);
        userLayouts.add(frameLayout);
        userImages.add(avatar);
        userCountTexts.add(count);

        frameLayout = view.findViewById(R.id.fl_user_4);
        avatar = view.findViewById(R.id.img_user_4);
        avatar.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        count = view.findViewById(R.id.tv_appreciate_count_4);
        userLayouts.add(frameLayout);
        userImages.add(avatar);
        userCountTexts.add(count);

        frameLayout = view.findViewById(R.id.fl_user_5);
        avatar = view.findViewById(R.id.img_user_5);
        avatar.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        count = view.findViewById(R.id.tv_appreciate_count_5);
        userLayouts.add(frameLayout);
        userImages.add(avatar);
        userCountTexts.add(count);

        appreciateLayout.setOnClickListener(this);
        appreciateText.setOnClickListener(this);
        commentText.setOnClickListener(this);
        addCommentText.setOnClickListener(this);
        emptyAppreciateText.setOnClickListener(this);
    }

    @Override
    public void bind(FishPoolItem item, int position) {
        // Stores item as well as position, because the inherited onClick reports both.
        this.item = item;
        this.position = position;

        timeText.setText(CommonUtils.formatDate(item.getTime(),"MM-dd"));
        distanceText.setText(item.getDistance());
        // A zero view count leaves the label empty; otherwise 35 shows "35浏览" (35 views).
        seeText.setText(item.getSeeNum() == 0 ? "" : (item.getSeeNum()+"浏览"));

        // With no appreciations the avatar row is swapped for the empty prompt. Otherwise the
        // avatars and the total are shown.
        if(item.getAppreciateNum() == 0){
            appreciateLayout.setVisibility(View.GONE);
            emptyAppreciateText.setVisibility(View.VISIBLE);
        }else {
            emptyAppreciateText.setVisibility(View.GONE);
            appreciateLayout.setVisibility(View.VISIBLE);
            setAppreciateUsers(item.getAppreciateUrls(), item.getAppreciateCount());
            appreciateCountText.setText(item.getAppreciateNum()+"");
        }

        // Zero comments leave the comment label blank instead of showing 0.
        commentText.setText(item.getCommentCount() == 0 ? "" : (item.getCommentCount()+""));

    }

    private void setAppreciateUsers(ArrayList<String> urls,int appreciateCount){
        try{
            int size = userLayouts.size();
            // True when there are more urls than the six slots; then only the last slot shows its
            // count text over its avatar.
            boolean overMaxCount = urls.size() > 6;
            for (int i = 0; i < size; i++) {
                // For example, with 8 urls slots 0 to 5 show urls 0 to 5 and only slot 5 shows its
                // count text. With 3 urls slots 0 to 2 show and slots 3 to 5 are GONE.
                if (i < urls.size()) {
                    userLayouts.get(i).setVisibility(View.VISIBLE);
                    userImages.get(i).setImageUrl(urls.get(i));
                    if(overMaxCount && i == size - 1){
                        userCountTexts.get(i).setVisibility(View.VISIBLE);
                    }else {
                        userCountTexts.get(i).setVisibility(View.GONE);
                    }
                } else {
                    userLayouts.get(i).setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            // A null url list throws and is swallowed here, leaving the avatar slots as they were.
            e.printStackTrace();
        }

    }


}
