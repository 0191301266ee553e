/*
 * A bottom-sheet report form where the user picks at most one preset tag from two rows, types up
 * to 60 characters, or both, and then submits through GroupChatApi.reportSimple. initViews reads
 * the colours, finds the views and attaches the text watcher. applyWindowParams clears the
 * selection, the input and the tag styles, and runs again before every show, so the dialog can be
 * reused. Tag clicks and text changes both update selectedTagId or hasContent and then call
 * inflateContent, which dims the confirm button when neither is set. Touching the input shows the
 * keyboard after a delay; dismissing hides it and cancels any pending show.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.dialog2.BaseDialog;
import cn.ralvitor.ecalendar.chatroom.api.GroupChatApi;
import cn.ralvitor.ecalendar.chatroom.api.ChatRoomRequests;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

public class ComplaintDialog extends BaseDialog implements View.OnClickListener{
    /**
     * Enforced on the trimmed text in afterTextChanged. The "/60" counter text and the toast are
     * written separately, so changing this constant alone leaves them at 60.
     */
    private static final int MAX_INPUT_LENGTH = 60;
    /**
     * Given the host's request queue when the host is an EFragmentActivity, both in initViews and
     * after each submission.
     */
    private ChatRoomRequests chatHelper;

    private ImageButton closeButton;
    private LinearLayout complainPool;
    private LinearLayout secondComplainPool;
    private TextView wordsCounter;
    private Button confirmButton;
    private EditText contentInput;

    private int defaultTagColor;//默认标签颜色
    private int selectedBgColor;//点选标签背景色
    private int whiteColor;
    private int textGrayColor;//默认文字灰色
    private int selectedTextColor;//选中标签文字颜色

    /**
     * Null when the one-argument constructor is used; sent as the report's id for type 3 reports.
     */
    private String sourceId = "";
    /**
     * -1 means no tag; otherwise it holds the view id of the highlighted TextView.
     */
    private int selectedTagId = -1;//被选中的举报标签id
    /**
     * True only when the trimmed input is non-empty, so input made only of spaces counts as empty.
     */
    private boolean hasContent = false;

    /**
     * Empty means a type 3 report on sourceId; non-empty means a type 4 report carrying this
     * account.
     */
    private String reportTarget = "";

    /**
     * 文字输入监听
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text is trimmed before counting. For example, pasting 65 characters keeps the
            // first 60, and the setText below re-enters this watcher with 60, which takes the
            // non-truncating branch, so it does not loop.
            String inputStr = contentInput.getText().toString().trim();
            if(TextUtils.isEmpty(inputStr)){
                wordsCounter.setText("0/60");
                hasContent = false;
            }else {
                hasContent = true;
                if(inputStr.length() > MAX_INPUT_LENGTH){
                    inputStr = inputStr.substring(0, MAX_INPUT_LENGTH);
                    // Writing the cut text back also drops leading and trailing spaces, but only
                    // in this overflow case.
                    contentInput.setText(inputStr);
                    wordsCounter.setText(String.format("%s/60", inputStr.length()));
                    contentInput.setSelection(inputStr.length());
                    CommonUtils.showToastCompat(activity, "最多只能60个字符");
                }else {
                    wordsCounter.setText(String.format("%s/60", inputStr.length()));
                }
            }
            inflateContent();
        }
    };
    /**
     * 标签选中监听
     */
    View.OnClickListener tagClickListener = new View.OnClickListener() {
        // The three branches keep at most one tag highlighted at any time.
        @Override
        public void onClick(View v) {
            //如果之前没选中的标签
            if(selectedTagId == -1){
                selectTag(v.getId(), -1);
            }else if(selectedTagId == v.getId()){//之前选中的标签与现在的相同，取消选择
                selectTag(-1, v.getId());
            }else {//选中不同的标签，更新状态
                selectTag(v.getId(), selectedTagId);
            }
        }
    };

    public ComplaintDialog(@NonNull Activity context, String sourceId) {
        super(context);
        this.sourceId = sourceId;
        init();
    }

    /**
     * Passes a null sourceId; only reports with a reportTarget are meaningful here.
     */
    public ComplaintDialog(@NonNull Activity context) {
        this(context, null);
    }

    /**
     * 传入待举报用户的账号
     * @param info 被举报用户账号
     */
    public void setReportTarget(String info){
        this.reportTarget = info;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_layout_chat_complaint;
    }

    @Override
    protected void initViews() {
        // Full width, anchored to the bottom, with a slide-from-bottom animation.
        this.setWidthRatio(1.0f);
        this.setGravity(Gravity.BOTTOM);
        this.setWindowAnimation(R.style.dialogWindowBottomAnim);
        chatHelper = new ChatRoomRequests(activity);

        if (activity instanceof EFragmentActivity) {
            EFragmentActivity efa = (EFragmentActivity) activity;
            chatHelper.setRequestQueue(efa.getRequests());
        }

        defaultTagColor = activity.getResources().getColor(R.color.color_dfdfdf);
        selectedBgColor = activity.getResources().getColor(R.color.color_FACCCC);
        whiteColor = activity.getResources().getColor(R.color.white);
        textGrayColor = activity.getResources().getColor(R.color.color_999999);
        selectedTextColor = activity.getResources().getColor(R.color.color_E80000);

        closeButton = (ImageButton) findView(R.id.ib_close_button);
        closeButton.setOnClickListener(this);
        complainPool = (LinearLayout) findView(R.id.ll_complain_pool);
        secondComplainPool = (LinearLayout) findView(R.id.ll_complain_pool2);
        wordsCounter = (TextView) findView(R.id.tv_words_counter);
        confirmButton = (Button) findView(R.id.btn_confirm_commit);
        confirmButton.setOnClickListener(this);
        contentInput = (EditText) findView(R.id.et_input_content);
        contentInput.addTextChangedListener(textWatcher);
        applyWindowParams();
    }

    /**
     * Restores the blank state. Clearing the input fires the watcher, which resets the counter to
     * "0/60" and hasContent to false. Every child of both rows is cast to TextView, restyled grey
     * and given the tag listener, so the rows must contain only TextViews.
     */
    private void applyWindowParams(){
        selectedTagId = -1;
        contentInput.setText("");
        inflateContent();
        for(int i = 0; i < complainPool.getChildCount(); i++){
            TextView tagTx = (TextView) complainPool.getChildAt(i);
            tagTx.setTextColor(textGrayColor);
            CommonUtils.setStrokedBackground(tagTx, 2, defaultTagColor, defaultTagColor, whiteColor, whiteColor, 8);
            tagTx.setOnClickListener(tagClickListener);
        }
        for(int i = 0; i < secondComplainPool.getChildCount(); i++){
            TextView tagTx = (TextView) secondComplainPool.getChildAt(i);
            tagTx.setTextColor(textGrayColor);
            CommonUtils.setStrokedBackground(tagTx, 2, defaultTagColor, defaultTagColor, whiteColor, whiteColor, 8);
            tagTx.setOnClickListener(tagClickListener);
        }
    }

    /**
     * 更新选中标签
     * @param newTagId 新标签id
     * @param lastTagId 之前选中id
     */
    private void selectTag(int newTagId, int lastTagId){
        selectedTagId = newTagId;
        if(newTagId != -1){
            TextView newTx = (TextView) findView(newTagId);
            CommonUtils.setStrokedBackground(newTx, 2, selectedBgColor, selectedBgColor, whiteColor, whiteColor, 8);
            newTx.setTextColor(selectedTextColor);
        }
        if(lastTagId != -1){
            TextView lastTx = (TextView) findView(lastTagId);
            CommonUtils.setStrokedBackground(lastTx, 2, defaultTagColor, defaultTagColor, whiteColor, whiteColor, 8);
            lastTx.setTextColor(textGrayColor);
        }
        inflateContent();
    }

    /**
     * 更新标签与输入框"确定"按钮状态
     */
    private void inflateContent(){
        // At 0.6 alpha the button still takes clicks; submitComplaint then shows the empty-content
        // toast.
        if(selectedTagId == -1 && !hasContent){
            confirmButton.setAlpha(0.6f);
        }else {
            confirmButton.setAlpha(1f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_close_button:
                ComplaintDialog.this.dismiss();
                break;
            case R.id.btn_confirm_commit:
                submitComplaint();
                break;
        }
    }

    /**
     * A tag-only report sends an empty content string, and a text-only report sends an empty
     * tagName.
     */
    private void submitComplaint(){
        String tagName = "";
        String content = contentInput.getText().toString().trim();
        if(selectedTagId == -1 && TextUtils.isEmpty(content)){
            CommonUtils.showToastCompat(activity, "举报内容不能为空");
            return;
        }else if(selectedTagId != -1){
            // The tag name sent is the visible text of the selected TextView.
            tagName = ((TextView) findViewById(selectedTagId)).getText().toString().trim();
        }
        if(TextUtils.isEmpty(reportTarget)){
            // Type 3 reports sourceId; the type 4 branch sends reportTarget in a later argument
            // slot instead. The other string arguments are empty.
            GroupChatApi.reportSimple(activity, tagName, content, 3, sourceId, "", "", "", "", new NetRequestHelper.NetCallback<NetResponse>() {
                @Override
                public void onSuccess(NetResponse netResponse) {
                    // Status 1000 means success: a toast, then dismiss. Any other status shows the
                    // server's desc and keeps the form open; a network error shows the net_error
                    // string.
                    if(netResponse.status == 1000){
                        CommonUtils.showToastCompat(activity, "已举报");
                        ComplaintDialog.this.dismiss();
                    }else {
                        CommonUtils.showToastCompat(activity, netResponse.desc);
                    }
                }

                @Override
                public void onError(VolleyError volleyError) {
                    CommonUtils.showToastCompat(activity, activity.getString(R.string.net_error));
                }
            });
        }else {
            GroupChatApi.reportSimple(activity, tagName, content, 4, "", "", "", reportTarget, "", new NetRequestHelper.NetCallback<NetResponse>() {
                @Override
                public void onSuccess(NetResponse netResponse) {
                    if(netResponse.status == 1000){
                        CommonUtils.showToastCompat(activity, "已举报");
                        ComplaintDialog.this.dismiss();
                    }else {
                        CommonUtils.showToastCompat(activity, netResponse.desc);
                    }
                }

                @Override
                public void onError(VolleyError volleyError) {
                    CommonUtils.showToastCompat(activity, activity.getString(R.string.net_error));
                }
            });
        }
        // Runs after either request has been issued, and only on submissions that passed the empty
        // check.
        if (activity instanceof EFragmentActivity) {
            EFragmentActivity efa = (EFragmentActivity) activity;
            chatHelper.setRequestQueue(efa.getRequests());
        }
    }

    @Override
    public void onPostShow(){
        //唤出键盘
        contentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleKeyboard(true);
                }
                return false;
            }
        });
    }

    @Override
    public void show(){
        // The reset runs before super.show, so each showing of a reused dialog starts blank.
        applyWindowParams();
        super.show();
    }

    @Override
    public void dismiss() {
        // Hides the keyboard and cancels any pending delayed show before the window goes away.
        toggleKeyboard(false);
        super.dismiss();
    }

    private void toggleKeyboard(boolean isShow){
        if(isShow){
            // The show is delayed by 200 ms. Each ACTION_DOWN posts another task; only
            // hideKeyboard removes them.
            handler.postDelayed(showKeyboardTask, 200);
        }else {
            hideKeyboard();
        }
    }

    /**
     * Created during construction, so it posts to the looper of the thread that built the dialog.
     */
    private Handler handler = new Handler();
    /** 光标是否已移至末尾 */
    private boolean selectionSet = false;

    Runnable showKeyboardTask = new Runnable() {
        @Override
        public void run() {
            showKeyboard(contentInput);
        }
    };

    private void showKeyboard(EditText et) {
        // Moves the cursor to the end only on the first keyboard show after each hide.
        if (!selectionSet) {
            et.setSelection(et.getText().length());
            selectionSet = true;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, 0);
    }

    private void hideKeyboard(){
        // Resetting selectionSet makes the next keyboard show move the cursor again. Removing the
        // callback keeps a delayed show from reopening the keyboard after dismiss.
        selectionSet = false;
        handler.removeCallbacks(showKeyboardTask);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
        contentInput.clearFocus();
    }
}
