/*
 * Presents a bottom-sheet dialog where the user picks one reason from a three-column grid and may
 * add a free-text comment, then hands comment, reason code and reason text to a ReportListener.
 * Type and reasons must be set before the first show, because onCreate reads reasonType to pick
 * title, hint and tip texts and fills in a built-in list only when none was supplied.
 * ReasonAdapter holds the same list object, so the selected flags it sets are what the holders
 * render. Confirming without a choice shows the tip; the title tap and a successful confirm
 * dismiss, which also clears the comment and hides the keyboard.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.RefuseResponse;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.customviews.RecyclerItemClickListener;
import cn.ralvitor.ecalendar.common.share.holder.ABaseViewHolder;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReportReasonDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Read in onCreate; any value other than TYPE_UNRECOMMEND or TYPE_AD behaves as TYPE_REPORT.
     */
    public static final int TYPE_REPORT = 1;
    public static final int TYPE_UNRECOMMEND = 2;
    public static final int TYPE_AD = 3;
    private Context context;
    private EditText et_comment;
    private RecyclerView rv_reasons;
    private TextView tv_title;
    private TextView tv_count;
    private TextView tv_ok;
    private ReportListener listener;
    /**
     * Starts empty so onCreate can tell whether a caller supplied reasons; the adapter is built on
     * this same list.
     */
    private List<ReasonItem> reasons = new ArrayList<>();
    private ReasonAdapter adapter;
    /**
     * Stays null until a grid item is tapped, and confirming requires it.
     */
    private ReasonItem selectedReason;
    private int reasonType = TYPE_REPORT;
    private String title;
    private String hint;
    // Shown when confirming without a selected reason
    private String selectTip;

    /**
     * Receives the trimmed comment, which may be empty, plus the chosen reason's code and text.
     */
    public interface ReportListener {
        void submit(String input, int code, String text);
    }

    public ReportReasonDialog(@NonNull Context context, ReportListener listener) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report_reason);
        et_comment = findViewById(R.id.et_comment);
        tv_count = findViewById(R.id.tv_count);
        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The counter reads the field and shows its length over 60, e.g. 12 typed
                // characters display 12/60.
                String input = et_comment.getText().toString();
                tv_count.setText(input.length() + "/60");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        rv_reasons = findViewById(R.id.rv_reasons);
        tv_title = findViewById(R.id.tv_title);
        tv_ok = findViewById(R.id.tv_ok);
        tv_title.setOnClickListener(this);
        tv_ok.setOnClickListener(this);

        setCanceledOnTouchOutside(false);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width comes from AppConstants.screenWidth; gravity BOTTOM makes the dialog slide up from the
        // screen's lower edge.
        lp.width = AppConstants.screenWidth;
        lp.windowAnimations = R.style.dialogWindowAnim;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);

        // TYPE_AD reuses the report title and hint but swaps in its own six reasons; in every
        // branch a list already supplied through setReasons or setRefuseItems wins over the
        // defaults.
        if (reasonType == TYPE_UNRECOMMEND) {
            setUnrecommendTexts();
            if (reasons.size() == 0) {
                reasons = getUnrecommendReasons();
            }
        } else if (reasonType == TYPE_AD) {
            setReportTexts();
            if (reasons.size() == 0) {
                reasons = getAdReasons();
            }
        } else {
            setReportTexts();
            if (reasons.size() == 0) {
                reasons = getDefaultReasons();
            }
        }

        tv_title.setText(title);
        et_comment.setHint(hint);
        // Runs after the list is settled, because the adapter is built around the current reasons
        // reference.
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // Three columns, so the six built-in report or ad reasons fill two rows and the three
        // unrecommend reasons one.
        rv_reasons.setLayoutManager(new GridLayoutManager(context, 3));
        rv_reasons.setHasFixedSize(true);
        rv_reasons.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The bounds check drops taps mapped past the list; the tapped item becomes both
                // the reason submitted on confirm and the highlighted cell.
                if (reasons != null && position < reasons.size()) {
                    selectedReason = reasons.get(position);
                    adapter.selectItem(position);
                }
            }
        }));
        adapter = new ReasonAdapter(context, reasons);
        rv_reasons.setAdapter(adapter);

    }

    /**
     * Codes 1 to 6 follow display order and are what submit passes back, so changing them changes
     * what the listener receives.
     */
    private List<ReasonItem> getDefaultReasons() {
        List<ReasonItem> items = new ArrayList<>();
        ReasonItem item1 = new ReasonItem("违法信息", 1);
        ReasonItem item2 = new ReasonItem("推销广告", 2);
        ReasonItem item3 = new ReasonItem("淫秽色情", 3);
        ReasonItem item4 = new ReasonItem("血腥暴力", 4);
        ReasonItem item5 = new ReasonItem("垃圾内容", 5);
        ReasonItem item6 = new ReasonItem("其他", 6);
        items.add(item1);
        items.add(item2);
        items.add(item3);
        items.add(item4);
        items.add(item5);
        items.add(item6);
        return items;
    }

    /**
     * Uses the same codes 1 to 6 as the default list with different labels, so a code only has
     * meaning together with the dialog's type.
     */
    private List<ReasonItem> getAdReasons() {
        List<ReasonItem> items = new ArrayList<>();
        ReasonItem item1 = new ReasonItem("垃圾广告", 1);
        ReasonItem item2 = new ReasonItem("人身攻击", 2);
        ReasonItem item3 = new ReasonItem("政治敏感", 3);
        ReasonItem item4 = new ReasonItem("低质灌水", 4);
        ReasonItem item5 = new ReasonItem("黄赌毒低俗", 5);
        ReasonItem item6 = new ReasonItem("违法诈骗", 6);
        items.add(item1);
        items.add(item2);
        items.add(item3);
        items.add(item4);
        items.add(item5);
        items.add(item6);
        return items;
    }

    /**
     * Report and ad types share these resource strings; the tip is a fixed string.
     */
    private void setReportTexts() {
        title = context.getString(R.string.tell_us_reason);
        hint = context.getString(R.string.edit_hint_input_reason);
        selectTip = "请选择举报原因";
    }

    /**
     * Fixed strings used only when the type is TYPE_UNRECOMMEND.
     */
    private void setUnrecommendTexts() {
        title = "选择未推荐的理由";
        hint = "选填，请输入不推荐的理由";
        selectTip = "请选择未推荐理由";
    }

    private List<ReasonItem> getUnrecommendReasons() {
        List<ReasonItem> items = new ArrayList<>();
        items.add(new ReasonItem("态度不友好", 1));
        items.add(new ReasonItem("传播非法内容", 2));
        items.add(new ReasonItem("推销广告", 3));
        return items;
    }

    public void setReasonType(int reasonType) {
        this.reasonType = reasonType;
    }

    /**
     * Replaces the list reference outright; call it before the first show, since onCreate and the
     * adapter read the list then.
     */
    public void setReasons(List<ReasonItem> reasons) {
        this.reasons = reasons;
    }

    /**
     * Clears the current list in place and refills it from the server items; a null or empty
     * argument leaves it untouched, so onCreate falls back to the type's defaults.
     */
    public void setRefuseItems(List<RefuseResponse.RefuseItem> refuseItems) {
        if (refuseItems != null && refuseItems.size() > 0) {
            reasons.clear();
            for (RefuseResponse.RefuseItem item : refuseItems) {
                reasons.add(new ReasonItem(item));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Submits and dismisses only when both a listener and a selected reason exist;
            // otherwise the tip toast shows and the dialog stays open.
            case R.id.tv_ok: {
                if (listener != null && selectedReason != null) {
                    String comment = et_comment.getText().toString().trim();
                    listener.submit(comment, selectedReason.code, selectedReason.text);
                    dismiss();
                } else {
                    CommonUtils.showToast(selectTip);
                }
                break;
            }
            // Only tv_title and tv_ok have this listener, so this branch is the title tap closing
            // the dialog.
            default: {
                dismiss();
            }
        }
    }

    @Override
    public void dismiss() {
        // et_comment is null if dismiss runs before onCreate; clearing the text makes a reused
        // dialog start empty, and the keyboard is hidden before the window goes.
        if (et_comment != null) {
            et_comment.setText("");
            CommonUtils.hideKeyboardForEdit(et_comment);
        }
        super.dismiss();
    }

    /**
     * Wraps the dialog's list, or a fresh empty one for null, and builds a ReasonViewHolder from
     * item_reason for each cell.
     */
    class ReasonAdapter extends RecyclerView.Adapter {
        private Context context;
        private LayoutInflater inflater;
        private List<ReasonItem> items;

        public ReasonAdapter(Context context, List<ReasonItem> items) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.items = items == null ? new ArrayList<ReasonItem>() : items;
        }

        /**
         * Swaps in another list and redraws; getItemCount and selectItem then work on that list.
         */
        public void setItems(List<ReasonItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public ABaseViewHolder createItemView(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.item_reason, parent, false);
            return new ReasonViewHolder(context, itemView, this);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public void bindItemView(ABaseViewHolder holder, int position) {
            holder.bindItem(items.get(position), position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((ABaseViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Clears the flag on every item and sets it on the given position, which must lie within
         * the list, so at most one item is selected; the full refresh recolors every cell.
         */
        public void selectItem(int position) {
            Iterator<ReasonItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                ReasonItem item = iterator.next();
                item.selected = false;
            }
            ReasonItem selected = items.get(position);
            selected.selected = true;
            notifyDataSetChanged();
        }

    }

    class ReasonViewHolder extends ABaseViewHolder<ReasonItem, ReasonAdapter> {
        private TextView tv_reason;
        private Context context;

        public ReasonViewHolder(Context context, View itemView, ReasonAdapter adapter) {
            super(context, itemView, adapter);
            this.context = context;
        }

        @Override
        protected void initViews() {
            tv_reason = itemView.findViewById(R.id.tv_reason);
        }

        /**
         * Selected items get the theme text color and the selected background, others the grey
         * color and plain background; both branches set both properties because holders are
         * recycled.
         */
        @Override
        protected void renderItem(ReasonItem item, int position) {
            tv_reason.setText(item.text);
            if (item.selected) {
                tv_reason.setTextColor(context.getResources().getColor(R.color.color_theme));
                tv_reason.setBackgroundResource(R.drawable.bg_reason_select);
            } else {
                tv_reason.setBackgroundResource(R.drawable.bg_reason);
                tv_reason.setTextColor(context.getResources().getColor(R.color.color_999999));
            }
        }
    }

    /**
     * Holds a label, the code sent back through submit, and the selection flag that the adapter
     * toggles.
     */
    class ReasonItem {
        public String text;
        public int code;
        public boolean selected = false;

        /**
         * Maps a server refuse item's reason and code onto the label and code.
         */
        public ReasonItem(RefuseResponse.RefuseItem refuseItem) {
            this.text = refuseItem.refuse_reason;
            this.code = refuseItem.refuse_code;
        }

        public ReasonItem(String text, int code) {
            this.text = text;
            this.code = code;
        }
    }
}
