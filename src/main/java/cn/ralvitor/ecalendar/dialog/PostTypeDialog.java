/*
 * Shows a bottom sheet for choosing a post type: the content and link items notify
 * PostTypeListener and then dismiss, while the cancel icon only dismisses. A small triangle in the
 * layout is placed with a right margin worked out from the screen width.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class PostTypeDialog extends BaseDialog implements View.OnClickListener {
    private Context context;

    private PostTypeListener listener;

    public PostTypeDialog(@NonNull Context context) {
        super(context, R.style.no_background_bottom_in_dialog);
        this.context = context;
        initView();
    }

    private void initView() {
        Window window = getWindow();
        // The panel is inflated against the window's content view without attaching, keeping its
        // layout root params.
        ViewGroup root = window.findViewById(android.R.id.content);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = AppConstants.screenWidth;
        window.setGravity(Gravity.BOTTOM);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_choose_post_type, root, false);
        ImageView triangle = contentView.findViewById(R.id.iv_triangle);
        RelativeLayout.LayoutParams triangleParam = (RelativeLayout.LayoutParams) triangle.getLayoutParams();
        // Half the screen width minus 90 dp: a 1080-pixel screen at density 3 gives 540 - 270 =
        // 270 pixels. The params are changed in place before the view is set as content, so the
        // first layout uses them.
        triangleParam.rightMargin = AppConstants.screenWidth / 2 - CommonUtils.dpToPx(getContext(), 90);

        contentView.findViewById(R.id.ll_content).setOnClickListener(this);
        contentView.findViewById(R.id.ll_link).setOnClickListener(this);
        contentView.findViewById(R.id.iv_cancel).setOnClickListener(this);
        // A touch outside closes the sheet without calling the listener.
        setCanceledOnTouchOutside(true);
        setContentView(contentView);
    }

    public void setListener(PostTypeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                dismiss();
                break;
            case R.id.ll_content:
                // The listener is optional, and the sheet closes whether or not one is set.
                if (listener != null) {
                    listener.onContentClick();
                }
                dismiss();
                break;
            case R.id.ll_link:
                if (listener != null) {
                    listener.onLinkClick();
                }
                dismiss();
                break;
        }
    }

    public interface PostTypeListener {
        void onContentClick();

        void onLinkClick();
    }
}
