/*
 * Renders one answer in a question-detail list: author avatar and name, relative time, answer
 * text, agree and oppose counts with the current opinion selected, an accept action, a
 * delete-or-report action and a vertical stack of images. bind stores the answer and position in
 * fields that the click listeners read later, so taps act on the most recently bound item. Action
 * taps go to the inherited listener, except agree or oppose on the user's own answer, which shows
 * a toast instead. Image views are rebuilt inside bind, capped at a maximum height with a "more"
 * control that expands them, and tapping one opens ImageViewer at its index.
 */
package cn.ralvitor.ecalendar.question.itemview;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.ImageBean;
import cn.ralvitor.ecalendar.bean.net.QuesAnswerBean;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.question.detail.adapter.BaseHolder;
import cn.lannenia.story.R;

import java.util.List;

public class AnswerViewHolder extends BaseHolder<QuesAnswerBean> {
    /**
     * Last bound answer and its adapter position; actionClickListener and imageClickListener
     * return early while answer is still null.
     */
    private QuesAnswerBean answer;
    private int position;

    public AnswerViewHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_item_answer;
    }

    /**
     * Shared by the avatar, agree, oppose, accept and delete/report views, so the receiving
     * listener tells them apart by v.getId(); on the user's own answer only agree and oppose are
     * intercepted with a toast, and every other id still reaches the callback.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (answer == null) {
                return;
            }

            if (answer.isMe() && v.getId() == R.id.tv_agree_with) {
                CommonUtils.showResToast(R.string.self_answer_op_agree);
            } else if (answer.isMe() && v.getId() == R.id.tv_oppose_to) {
                CommonUtils.showResToast(R.string.self_answer_op_oppose);
            } else {
                if (listener != null) {
                    listener.onItemClick(v, answer, position);
                }
            }
        }
    };

    /**
     * Expands the collapsed image area: hides the tapped "more" view, lets the parent wrap its
     * content, and switches each ImageView child to wrap height with adjustViewBounds so it
     * follows its drawable's proportions instead of the height computed in bind.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View viewImgParent = findView(R.id.view_img_parent);
            if (viewImgParent == null) {
                return;
            }

            v.setVisibility(View.GONE);

            ViewGroup.LayoutParams params = viewImgParent.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            ViewGroup viewImgs = (ViewGroup) findView(R.id.view_imgs);
            int childCount = viewImgs.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = viewImgs.getChildAt(i);
                if (childAt instanceof ImageView) {
                    ImageView imageView = (ImageView) childAt;
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    imageView.setAdjustViewBounds(true);
                }
            }
        }
    };

    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (ClickFilter.isFastClick()) {
                    return;
                }

                if (context == null || answer == null || answer.images == null) {
                    return;
                }

                List<ImageBean> images = answer.images;
                // The tapped image's index comes from the tag bind stores under
                // R.id.et_network_image_view; a missing tag makes toString throw, which the
                // surrounding catch logs and swallows.
                int position = Integer.valueOf(v.getTag(R.id.et_network_image_view).toString());
                Intent intent = new Intent(context, ImageViewer.class);
                // Every image URL is passed in list order as pic_paths, so the position extra is
                // an index into that same array.
                String[] pics = new String[images.size()];
                for (int i = 0; i < images.size(); i++) {
                    pics[i] = images.get(i).url;
                }
                intent.putExtra("pic_paths", pics);
                intent.putExtra("position", position);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void bind(QuesAnswerBean answer, int position) {
        this.answer = answer;
        this.position = position;

        // Without user_info the avatar, name and avatar listener are left untouched from the
        // previous bind.
        if (answer.user_info != null) {
            QuesAnswerBean.UserInfoBean user = answer.user_info;
            ETNetworkImageView ivAvatar = (ETNetworkImageView) findView(R.id.iv_avatar);
            TextView tvName = (TextView) findView(R.id.tv_name);

            // A uid of 0 removes the avatar listener, so tapping it produces no callback.
            ivAvatar.setOnClickListener(user.uid == 0 ? null : actionClickListener);
            ivAvatar.loadImage(user.avatar, R.drawable.person_default);
            tvName.setText(user.nickname);
        }

        TextView tvTime = (TextView) findView(R.id.tv_time);
        tvTime.setText(CommonUtils.formatRelativeTime(answer.create_time));

        TextView tvAnswer = (TextView) findView(R.id.tv_answer);
        tvAnswer.setText(answer.content);

        TextView tvOpposeTo = (TextView) findView(R.id.tv_oppose_to);
        // A zero count shows a fixed label; any other count is formatted into the un_agree_count
        // string, and the agree button below follows the same rule.
        if (answer.against_count == 0) {
            tvOpposeTo.setText("反对");
        } else {
            tvOpposeTo.setText(context.getString(R.string.un_agree_count, answer.against_count));
        }
        tvOpposeTo.setOnClickListener(actionClickListener);

        TextView tvAgreeWith = (TextView) findView(R.id.tv_agree_with);
        if (answer.agree_count == 0) {
            tvAgreeWith.setText("同意");
        } else {
            tvAgreeWith.setText(context.getString(R.string.agree_count, answer.agree_count));
        }
        tvAgreeWith.setOnClickListener(actionClickListener);

        // opinion 1 selects agree, 2 selects oppose, anything else clears both; both states are
        // set each time so a recycled view never keeps an old selection.
        switch (answer.opinion) {
            case 1:
                tvAgreeWith.setSelected(true);
                tvOpposeTo.setSelected(false);
                break;
            case 2:
                tvAgreeWith.setSelected(false);
                tvOpposeTo.setSelected(true);
                break;
            default:
                tvAgreeWith.setSelected(false);
                tvOpposeTo.setSelected(false);
                break;
        }

        View tvAccept = findView(R.id.tv_accept);
        // Accept is offered only to the question's author while the question is not yet solved.
        tvAccept.setVisibility(answer.isAuthor && !answer.isSolve ? View.VISIBLE : View.GONE);
        tvAccept.setOnClickListener(actionClickListener);

        View ivAccept = findView(R.id.iv_accept);
        ivAccept.setVisibility(answer.adopt_status == 1 ? View.VISIBLE : View.GONE);

        TextView tvActionDeleteReport = (TextView) findView(R.id.tv_action_delete_report);
        tvActionDeleteReport.setOnClickListener(actionClickListener);
        // Own answers get a delete action that disappears once adopt() is true; other answers
        // always get a report action.
        if (answer.isMe()) {
            tvActionDeleteReport.setVisibility(answer.adopt() ? View.GONE : View.VISIBLE);
            tvActionDeleteReport.setText(R.string.delete);
            tvActionDeleteReport.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ques_icon_delete, 0, 0, 0);
        } else {
            tvActionDeleteReport.setVisibility(View.VISIBLE);
            tvActionDeleteReport.setText(R.string.jubao);
            tvActionDeleteReport.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ques_icon_report, 0, 0, 0);
        }

        View viewImgParent = findView(R.id.view_img_parent);
        View viewMore = findView(R.id.view_more);
        viewMore.setOnClickListener(moreClickListener);
        ViewGroup viewImgs = (ViewGroup) findView(R.id.view_imgs);
        List<ImageBean> images = answer.images;
        // With no images the children and tag are cleared, so a later non-empty list is always
        // rebuilt, and the area is hidden.
        if (images == null || images.size() <= 0) {
            viewImgs.removeAllViews();
            viewImgParent.setTag(null);
            viewImgParent.setVisibility(View.GONE);
            return;
        }

        // The same image list is already laid out for this holder
        if (images == viewImgParent.getTag()) {
            return;
        }

        viewImgs.removeAllViews();

        viewImgParent.setVisibility(View.VISIBLE);
        viewMore.setVisibility(View.VISIBLE);
        // The tag records which list is laid out, for the identity check above.
        viewImgParent.setTag(images);
        // Every image after the first gets a 15dp top margin.
        int marginTop = CommonUtils.dpToPx(context, 15.0F);
        int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.dimen_350dp);
        int imageAllHeight = 0;
        for (int i = 0; i < images.size(); i++) {
            ImageBean image = images.get(i);

            ETNetworkImageView ivImage = new ETNetworkImageView(context);
            ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The height is added to the total before a zero is replaced, so an image of unknown
            // size counts 0 toward the total yet is laid out at maxHeight.
            int imageHeight = getImageHeight(image);
            imageAllHeight += imageHeight;

            ivImage.loadImage(image.url, R.drawable.life_pic_default);

            if (imageHeight == 0) {
                imageHeight = maxHeight;
            }

            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
            params.topMargin = i == 0 ? 0 : marginTop;
            viewImgs.addView(ivImage, params);

            ivImage.setTag(R.id.et_network_image_view, i);
            ivImage.setOnClickListener(imageClickListener);
        }

        // Collapse to maxHeight with a "more" button unless all images fit
        boolean noMorePadding = imageAllHeight <= maxHeight && imageAllHeight != 0;
        // Example with maxHeight 1000px: images scaled to 400 and 500 total 900, so the area wraps
        // and more is hidden; a third of 300 makes 1200, so the area is clamped to 1000 and more
        // shows. Margins are not counted, and a total of 0 also clamps.
        ViewGroup.LayoutParams layoutParams = viewImgParent.getLayoutParams();
        layoutParams.height = noMorePadding ? ViewGroup.LayoutParams.WRAP_CONTENT : maxHeight;
        viewMore.setVisibility(noMorePadding ? View.GONE : View.VISIBLE);
    }

    /**
     * Scales the image height to the screen width keeping its aspect ratio, truncating toward
     * zero; a zero width or height returns 0. Example: screen 1080px, image 540x300 gives rate 2.0
     * and height 600.
     */
    private int getImageHeight(ImageBean image) {
        if (image.width == 0 || image.height == 0) {
            return 0;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double rate = 1.0 * dm.widthPixels / image.width;
        return (int) (image.height * rate);
    }
}
