/*
 * Lays out up to nine post images in a fixed grid of nine cells split into three groups of three.
 * The cells are built once in the constructor, and setData shows, hides and loads them to match a
 * URL list. In "single" mode, four images are shown as a 2×2 block, with cells 3 and 4 holding the
 * third and fourth URLs. The click handler maps those cells back to their URL index before calling
 * the listener. Every cell is a square of imageWidth pixels, and a small marker is shown on images
 * whose URL ends in ".gif".
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;

/**
 * 生活圈帖子的九宫格图片视图
 */
public class LifeImagesView extends LinearLayout {

    private Context context;
    private View rootView;
    private LinearLayout column1, column2, column3;
    /**
     * This holds the list given to setData, not a copy. The click handler reads it to map a cell
     * to its URL and hands the whole list to the listener.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ArrayList<ETNetworkImageView> imageViews = new ArrayList<>();
    private ArrayList<ImageView> gifTagViews = new ArrayList<>();
    private DisplayMetrics displayMetrics;
    /**
     * This is the side length of each square cell in pixels. It is fixed in the constructor and
     * never recalculated, for example after a screen rotation.
     */
    private int imageWidth; // 在这里获取后存起来
    /**
     * This flag changes the cell width, the margins and the four-image layout.
     */
    private boolean single = false;

    private OnImageItemClickListener itemClickListener;

    public LifeImagesView(Context context, boolean isSingle) {
        super(context);
        this.context = context;
        single = isSingle;
        displayMetrics = new DisplayMetrics();
        displayMetrics = this.context.getResources().getDisplayMetrics();
        // 每行三张图，宽度为屏幕宽度减去边距后的三分之一
        if (!isSingle) {
            imageWidth = (displayMetrics.widthPixels - CommonUtils.dpToPx(this.context, 74)
                    - CommonUtils.dpToPx(this.context, 10)) / 3;
        } else {
            imageWidth = (displayMetrics.widthPixels - CommonUtils.dpToPx(this.context, 30)
                    - CommonUtils.dpToPx(this.context, 12)) / 3;
        }
        rootView = LayoutInflater.from(context).inflate(R.layout.life_images_view, null);
        initImages();
    }

    private void initImages() {
        LinearLayout.LayoutParams params;

        column1 = rootView.findViewById(R.id.ll_image1);
        column2 = rootView.findViewById(R.id.ll_image2);
        column3 = rootView.findViewById(R.id.ll_image3);

        // This builds all nine cells up front. Cells 0–2 go into column1, cells 3–5 into column2
        // and cells 6–8 into column3. setData later only changes visibility and images.
        for (int i = 0; i < 9; i++) {
            View imageLayout = LayoutInflater.from(context).inflate(R.layout.life_post_image_item, null);
            final ETNetworkImageView imageView = imageLayout.findViewById(R.id.iv_img_item);
            final ImageView gifTag = imageLayout.findViewById(R.id.iv_gif_tag);
            gifTagViews.add(gifTag);
            // The cell's index is stored under the view's own id as a tag key. The click handler
            // reads it back from there instead of relying on the loop variable.
            imageView.setTag(imageView.getId(), i);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        int position = Integer.valueOf(imageView.getTag(imageView.getId()).toString());
                        // In the single four-image layout, cell 2 is left blank, so cells 3 and 4
                        // show URLs 2 and 3. Tapping cell 3 therefore reports position 2, and cell
                        // 4 reports position 3.
                        if (single && imageUrls.size() == 4 && position > 2) {
                            position--;
                        }
                        itemClickListener.onImageItemClick(imageUrls, position, imageWidth, view);
                    }
                }
            });

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (i < 3) {
                params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
                // When not single, every cell gets 2dp on each side and 4dp on top. When single,
                // the first cell of each group has no left margin and the others get 6dp, so only
                // the images are spaced apart. The first group has no top margin and the later
                // groups get 6dp.
                if (!single) {
                    params.setMargins(CommonUtils.dpToPx(context, 2), CommonUtils.dpToPx(context, 4),
                            CommonUtils.dpToPx(context, 2), 0);
                } else {
                    if (i == 0) {
                        params.setMargins(0, 0, 0, 0);
                    } else {
                        params.setMargins(CommonUtils.dpToPx(context, 6), 0, 0, 0);
                    }
                }
                imageLayout.setLayoutParams(params);
                column1.addView(imageLayout);
            } else if (i < 6) {
                params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
                if (!single) {
                    params.setMargins(CommonUtils.dpToPx(context, 2), CommonUtils.dpToPx(context, 4),
                            CommonUtils.dpToPx(context, 2), 0);
                } else {
                    if (i == 3) {
                        params.setMargins(0, CommonUtils.dpToPx(context, 6), 0, 0);
                    } else {
                        params.setMargins(CommonUtils.dpToPx(context, 6), CommonUtils.dpToPx(context, 6), 0, 0);
                    }
                }
                imageLayout.setLayoutParams(params);
                column2.addView(imageLayout);
            } else {
                params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
                if (!single) {
                    params.setMargins(CommonUtils.dpToPx(context, 2), CommonUtils.dpToPx(context, 4),
                            CommonUtils.dpToPx(context, 2), 0);
                } else {
                    if (i == 6) {
                        params.setMargins(0, CommonUtils.dpToPx(context, 6), 0, 0);
                    } else {
                        params.setMargins(CommonUtils.dpToPx(context, 6), CommonUtils.dpToPx(context, 6), 0, 0);
                    }
                }
                imageLayout.setLayoutParams(params);
                column3.addView(imageLayout);
            }
            imageViews.add(imageView);
        }
        this.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The GIF marker depends only on a case-insensitive ".gif" ending on the URL. An empty or null
     * URL hides the marker.
     */
    private void loadImage(int index, String uri) {
        imageViews.get(index).loadImage(uri, -1);
        if (!TextUtils.isEmpty(uri) && uri.toLowerCase().endsWith(".gif")) {
            gifTagViews.get(index).setVisibility(VISIBLE);
        } else {
            gifTagViews.get(index).setVisibility(GONE);
        }
    }

    /**
     * data must not be null, because size() is called on it right away. For a single view with
     * exactly four URLs, cells 0, 1, 3 and 4 are filled. Cell 2 is made INVISIBLE rather than
     * GONE, so it keeps its space and the first row stays two cells wide. Cells 5–8 are hidden.
     */
    public void setData(ArrayList<String> data) {
        imageUrls = data;
        if (imageUrls.size() == 4 && single) {
            ((ViewGroup) imageViews.get(0).getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) imageViews.get(1).getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) imageViews.get(2).getParent()).setVisibility(View.INVISIBLE);
            ((ViewGroup) imageViews.get(3).getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) imageViews.get(4).getParent()).setVisibility(View.VISIBLE);
            loadImage(0, imageUrls.get(0));
            loadImage(1, imageUrls.get(1));
            loadImage(3, imageUrls.get(2));
            loadImage(4, imageUrls.get(3));
            for (int j = 5; j < 9; j++) {
                ((ViewGroup) imageViews.get(j).getParent()).setVisibility(View.GONE);
            }
            return;
        }
        // This fills the first min(size, 9) cells in order. URLs past the ninth are not shown, but
        // they stay in imageUrls and are passed to the listener.
        for (int i = 0; i < imageUrls.size() && i < 9; i++) {
            ((ViewGroup) imageViews.get(i).getParent()).setVisibility(View.VISIBLE);
            loadImage(i, imageUrls.get(i));
        }
        // 有几张图片的container位置没被使用，全都隐藏掉
        for (int j = imageUrls.size(); j < 9; j++) {
            ((ViewGroup) imageViews.get(j).getParent()).setVisibility(View.GONE);
        }
    }

    public void setOnImageItemClickListener(OnImageItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * This is the same cell size that is passed to the listener as imageSize.
     */
    public int getImageViewWidth() {
        return imageWidth;
    }

    // 图片点击回调
    public interface OnImageItemClickListener {
        /**
         * url is the full list given to setData, position is the index into that list, and
         * imageSize is the cell width in pixels.
         */
        public void onImageItemClick(ArrayList<String> url, int position, int imageSize, View v);
    }
}
