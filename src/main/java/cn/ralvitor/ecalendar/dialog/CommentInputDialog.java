/*
 * Shows a bottom-anchored input panel for replying to a comment. Callers set the target with
 * setReplyTarget, which also picks the hint, and may call setStatInfo to enable event reports.
 * show opens the keyboard and reports a view event. Send hands the trimmed text and the stored ids
 * to CommentManager.replyComment, whose callback shows a toast and, on success, notifies
 * CommentPublishListener. dismiss clears the text and hides the keyboard before closing.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.PublishCommentResult;
import cn.ralvitor.ecalendar.chatroom.util.CommentManager;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.listener.CommentPublishListener;
import cn.lannenia.story.R;

public class CommentInputDialog extends BaseDialog implements View.OnClickListener {
    private TextView sendButton;
    private EditText inputEditText;
    private View contentView;
    private CommentManager publisher;
    private CommentPublishListener listener;
    /**
     * The ids start empty; publishComment does nothing while commentId is empty, so setReplyTarget
     * must run before a send can go out.
     */
    private String commentId = "";
    private String articleId = "";
    private String replyId = "";

    private String replyToName = "";
    // 以下字段为埋点信息
    private int statType;
    private long statId;
    private String statExtra = "";

    public CommentInputDialog(@NonNull Context context, CommentPublishListener listener) {
        super(context, R.style.no_background_bottom_in_dialog);
        this.listener = listener;

        Window window = getWindow();
        ViewGroup root = window.findViewById(android.R.id.content);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = AppConstants.screenWidth;
        window.setGravity(Gravity.BOTTOM);
        // The panel is inflated against the window's content view without being attached, so the
        // layout params of the layout root are kept.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_input_pannel, root, false);
        inputEditText = contentView.findViewById(R.id.editText);
        sendButton = contentView.findViewById(R.id.tv_send);
        CommonUtils.setEditTextBackground(inputEditText, CommonUtils.dpToPx(context, 0.5f),
                context.getResources().getColor(R.color.color_cccccc),
                context.getResources().getColor(R.color.color_cccccc), context.getResources().getColor(R.color.trans),
                context.getResources().getColor(R.color.trans), CommonUtils.dpToPx(context, 15));
        sendButton.setOnClickListener(this);
        publisher = new CommentManager();
        // A touch outside goes through the overridden dismiss, so the typed text is cleared.
        setCanceledOnTouchOutside(true);
        setContentView(contentView);
    }

    public void setReplyTarget(String commentId, String articleId, String replyId, String replyToName) {
        this.commentId = commentId;
        this.articleId = articleId;
        this.replyId = replyId;
        this.replyToName = replyToName;
        // An empty or null name gives the generic hint; a name N gives the hint "回复 N".
        if (TextUtils.isEmpty(replyToName)) {
            inputEditText.setHint(R.string.write_comment);
        } else {
            inputEditText.setHint("回复 " + replyToName);
        }
    }

    public void setStatInfo(int statType, long statId, String statExtra) {
        this.statType = statType;
        this.statId = statId;
        this.statExtra = statExtra;
    }

    @Override
    public void show() {
        // The dialog is shown before the keyboard is requested for the edit text.
        super.show();
        if (inputEditText != null) {
            CommonUtils.showKeyboard(inputEditText);
        }
        if (statType != 0 && statId != 0) {
            EventReporter.report("view", statId, statType, 0, "", statExtra);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_send:
                String text = inputEditText.getText().toString().trim();
                // Blank input is not blocked: "   " trims to empty and is sent as "无".
                publishComment(TextUtils.isEmpty(text) ? "无" : text);
                // The click is reported right after the request is started, whatever its result.
                if (statType != 0 && statId != 0) {
                    EventReporter.report("click", statId, statType, 0, "", statExtra);
                }
                break;
        }
    }

    @Override
    public void dismiss() {
        if (inputEditText != null) {
            // Clearing the text here means the next show starts with an empty field; super.dismiss
            // runs last.
            inputEditText.setText("");
            CommonUtils.hideKeyboardForEdit(inputEditText);
        }
        super.dismiss();
    }

    public void publishComment(final String text) {
        // Returns silently when there is no target comment.
        if (TextUtils.isEmpty(this.commentId)
                || publisher == null) return;
        publisher.replyComment(text, this.commentId, this.replyId, this.articleId, new CommentManager.ReplyCallback() {
            @Override
            public void onReplySucceeded(PublishCommentResult result) {
                // Success needs status 1000 and non-null data; otherwise the server's desc is
                // shown as a toast. The dialog is not closed here in either case.
                if (result.status == 1000 && result.getData() != null) {
                    if (listener != null) {
                        // The success toast appears only when a listener is set.
                        CommonUtils.showToast("回复成功");
                        // Reads the commentId field when the callback runs, so a setReplyTarget
                        // call made in the meantime changes which id is passed on.
                        listener.onCommentPublished(result.getData(), commentId);
                    }
                } else {
                    CommonUtils.showToast(result.desc);
                }
            }

            @Override
            public void onReplyFailed() {
                CommonUtils.showToast("评论失败，请稍候再试");
            }
        });
    }
}
