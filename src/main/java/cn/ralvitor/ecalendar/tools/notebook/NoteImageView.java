/*
 * A square image tile built from the image_item layout: a rounded image of imageSize pixels and a
 * delete button. Clicks on either are reported to an ImageOpListener along with the tile's current
 * path and index.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class NoteImageView extends LinearLayout implements View.OnClickListener {
    private Activity activity;
    private View itemView;
    private ETNetworkImageView imageView;
    private ETImageView deleteButton;
    private String path = "";
    private int index = -1;
    private ImageOpListener listener;
    private int imageSize;

    /**
     * The only constructor that builds the child views.
     */
    public NoteImageView(Activity activity, String path, int index, int imageSize) {
        super(activity);
        this.activity = activity;
        this.path = path;
        this.index = index;
        this.imageSize = imageSize;
        initView();
    }

    /**
     * Does not call initView, so imageView and deleteButton stay null. setImage and showAddButton
     * need the other constructor.
     */
    public NoteImageView(Context context) {
        super(context);
    }

    private void initView() {
        itemView = inflate(activity, R.layout.image_item, null);
        imageView = itemView.findViewById(R.id.iv_image);
        // Square, imageSize pixels on each side, with 8dp margins on the left and top converted to
        // pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize, imageSize);
        params.leftMargin = CommonUtils.dpToPx(activity, 8.0F);
        params.topMargin = CommonUtils.dpToPx(activity, 8.0F);
        imageView.setLayoutParams(params);
        imageView.setOnClickListener(this);
        imageView.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
        imageView.setImageRoundedPixel(4);
        deleteButton = itemView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        addView(itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showAddButton() {
        // Leaves path unchanged, so a click still reports the path given at construction or the
        // last one set by setImage.
        imageView.setImageResource(R.drawable.add_des_more_fang);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id. If no listener is set, clicks are ignored.
        switch (v.getId()) {
            case R.id.iv_image:
                if (listener != null) {
                    listener.onImageClick(path, this);
                }
                break;
            case R.id.btn_delete:
                if (listener != null) {
                    // index is never adjusted automatically. It stays whatever the constructor or
                    // setIndex last set.
                    listener.onDeleteClick(path, this, index);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces path so later clicks report the new image, and shows the delete button or removes
     * it from layout.
     */
    public void setImage(String img, boolean showDeleteBtn) {
        this.path = img;
        imageView.loadImage(img, -1);
        if (showDeleteBtn) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    public void setImageOpeListener(ImageOpListener listener) {
        this.listener = listener;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public interface ImageOpListener {
        void onImageClick(String imgPath, NoteImageView imageView);

        void onDeleteClick(String imgPath, NoteImageView imageView, int pos);
    }

}
