/*
 * Shows a bottom-anchored appeal form where the user picks one of three fixed reasons from a grid
 * and can add an optional comment. The reason list is built once in setupReasonList, and the same
 * list object is handed to ReasonAdapter, so the selection flags the adapter sets are on the items
 * the dialog reads. A tap on a grid cell records selectedReason, flags it in the adapter and
 * brightens the OK button. Pressing OK passes the comment and reason text to
 * OnReasonSubmitListener, but only once a reason is chosen; dismiss always clears the comment
 * field and hides the keyboard.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.customviews.RecyclerItemClickListener;
import cn.ralvitor.ecalendar.common.share.holder.ABaseViewHolder;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class AppealReasonDialog extends BaseDialog implements View.OnClickListener {
    private Context context;
    private LinearLayout rootView;
    private TextView okButton;
    private TextView titleText;
    private EditText commentInput;
    private TextView countText;
    private RecyclerView reasonList;
    private ReasonAdapter adapter;

    /**
     * Shared by reference with the adapter; it is filled only inside setupReasonList, so it stays
     * empty until the constructor has called that method.
     */
    private List<ReasonItem> reasons;
    /**
     * Null until the first grid tap; onClick refuses to submit while it is null.
     */
    private ReasonItem selectedReason;

    public LinearLayout getRootView() {
        return rootView;
    }

    private OnReasonSubmitListener listener;

    /**
     * The listener may be null, and then OK only shows the "choose a reason" toast and never
     * submits or dismisses.
     */
    public AppealReasonDialog(@NonNull Context context, OnReasonSubmitListener listener) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        this.listener = listener;
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_report_reason, null);
        commentInput = rootView.findViewById(R.id.et_comment);
        commentInput.setHint("选填，请输入申诉理由");
        countText = rootView.findViewById(R.id.tv_count);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recounts the whole current text on every change, so typing "hello" shows "5/60";
                // this only updates the label and does not cap the input.
                countText.setText(commentInput.getText().toString().length() + "/60");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        reasonList = rootView.findViewById(R.id.rv_reasons);
        titleText = rootView.findViewById(R.id.tv_title);
        titleText.setText("请选择或输入申诉理由");
        okButton = rootView.findViewById(R.id.tv_ok);
        // The title has no case of its own in onClick, so tapping it falls through to default and
        // closes the dialog.
        titleText.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // The button starts dimmed but stays clickable, which is why onClick itself checks for a
        // selected reason; enableOkButton raises alpha to 1 after the first pick.
        okButton.setAlpha(0.2f);
        setupReasonList();
        setCanceledOnTouchOutside(false);
        setContentView(rootView);
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        // Full screen width plus bottom gravity makes the dialog span the bottom edge.
        p.width = AppConstants.screenWidth;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(p);
        EventReporter.report("page_view", -4373L, 35, 0, "", "");
        EventReporter.report("view", -4374L, 35, 0, "", "");
    }

    private void setupReasonList() {
        // Three columns lay the three reasons out in a single row.
        reasonList.setLayoutManager(new GridLayoutManager(context, 3));
        reasonList.setHasFixedSize(true);
        reasonList.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View childView, int position) {
                // Ignores touches the click helper reports at positions with no backing item.
                if (reasons == null || position >= reasons.size()) {
                    return;
                }
                selectedReason = reasons.get(position);
                // The adapter clears every other item's flag, so only one reason is highlighted.
                adapter.selectReason(position);
                enableOkButton();
            }
        }));
        reasons = new ArrayList<>();
        ReasonItem reasonNoHarass = new ReasonItem("无故屏蔽", 1);
        ReasonItem reasonAbuse = new ReasonItem("辱骂并屏蔽", 2);
        ReasonItem reasonOther = new ReasonItem("其他", 3);
        reasons.add(reasonNoHarass);
        reasons.add(reasonAbuse);
        reasons.add(reasonOther);
        adapter = new ReasonAdapter(context, reasons);
        reasonList.setAdapter(adapter);
    }

    private void enableOkButton() {
        if (okButton == null) {
            return;
        }
        okButton.setAlpha(1.0f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                EventReporter.report("click", -4374L, 35, 0, "", "");
                // The comment is optional: an empty or blank field is trimmed to "" and still
                // submits.
                if (listener != null && selectedReason != null) {
                    String reason = commentInput.getText().toString().trim();
                    // The comment goes first and the reason's display text second; the numeric
                    // code is not passed on.
                    listener.onSubmit(reason, selectedReason.text);
                    dismiss();
                } else {
                    CommonUtils.showToastCompat(context, "请选择申诉理由");
                }
                break;
            default:
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        // Runs on every close, including after a submit, so a reused dialog opens with an empty
        // comment and no keyboard showing.
        if (commentInput != null) {
            commentInput.setText("");
            CommonUtils.hideKeyboardForEdit(commentInput);
        }
        super.dismiss();
    }

    /**
     * One grid entry; selected drives the highlighted styling in ReasonViewHolder.renderItem.
     */
    class ReasonItem {
        public String text;
        public int code;
        public boolean selected = false;

        public ReasonItem(String text, int code) {
            this.text = text;
            this.code = code;
        }
    }

    class ReasonViewHolder extends ABaseViewHolder<ReasonItem, ReasonAdapter> {

        private Context context;
        private TextView reasonText;

        public ReasonViewHolder(Context context, View parent, ReasonAdapter host) {
            super(context, parent, host);
            this.context = context;
        }

        @Override
        protected void initViews() {
            reasonText = itemView.findViewById(R.id.tv_reason);
        }

        @Override
        protected void renderItem(ReasonItem item, int position) {
            reasonText.setText(item.text);
            if (item.selected) {
                reasonText.setTextColor(context.getResources().getColor(R.color.color_theme));
                reasonText.setBackgroundResource(R.drawable.bg_reason_select);
            } else {
                reasonText.setBackgroundResource(R.drawable.bg_reason);
                reasonText.setTextColor(context.getResources().getColor(R.color.color_999999));
            }
        }
    }

    /**
     * Creates ReasonViewHolder cells and tracks single selection by flipping the selected flags on
     * the shared items.
     */
    class ReasonAdapter extends RecyclerView.Adapter {
        private Context context;
        private LayoutInflater inflater;
        private List<ReasonItem> reasons;

        public ReasonAdapter(Context context, List<ReasonItem> reasons) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.reasons = reasons != null ? reasons : new ArrayList<ReasonItem>();
        }

        public ABaseViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_reason, parent, false);
            return new ReasonViewHolder(context, view, this);
        }

        public void bindHolder(ABaseViewHolder holder, int position) {
            holder.bindItem(reasons.get(position), position);
        }

        @Override
        public int getItemCount() {
            return reasons.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns ReasonViewHolder
            // instances from createHolder.
            bindHolder((ABaseViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Clears every flag and then sets one. For example, tapping index 2 after index 0 leaves
         * only index 2 selected, and the full redraw lets renderItem restyle both cells.
         */
        public void selectReason(int position) {
            for (ReasonItem item : reasons) {
                item.selected = false;
            }
            reasons.get(position).selected = true;
            notifyDataSetChanged();
        }
    }

    public interface OnReasonSubmitListener {
        void onSubmit(String comment, String reason);
    }
}
