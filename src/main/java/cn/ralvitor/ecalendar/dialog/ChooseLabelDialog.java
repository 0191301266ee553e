/*
 * Shows a centred dialog where the user picks one label from a three-column grid and then confirms
 * or cancels. Touching a grid cell stores that label in selectedLabel and asks LabelAdapter to
 * flag it. The adapter then redraws every LabelViewHolder, so only the flagged label is drawn with
 * the selected background. OK hands selectedLabel to the LabelChooseListener and closes, or shows
 * a toast and stays open if nothing was picked; cancel notifies the listener and closes. Each
 * button reports a click event under one of the two ids that the constructor reports as views.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.Label;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.customviews.RecyclerItemClickListener;
import cn.ralvitor.ecalendar.common.share.holder.ABaseViewHolder;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChooseLabelDialog extends BaseDialog implements View.OnClickListener {
    private View rootView;
    private Context context;
    private TextView cancelButton;
    private TextView okButton;
    private RecyclerView recyclerView;

    /**
     * May be null: both button handlers check it before calling back.
     */
    private LabelChooseListener listener;
    /**
     * When this list is non-null, LabelAdapter keeps the same reference, so selectLabel writes
     * isChoose on the caller's own Label objects.
     */
    private List<Label> labels;
    /**
     * Stays null until a grid cell is touched; the OK branch refuses to close while it is null.
     */
    private Label selectedLabel;
    private LabelAdapter adapter;

    /**
     * The layout is inflated without a parent and then set as content; initRecyclerView must run
     * after recyclerView is looked up, because it installs the layout manager, touch listener and
     * adapter on it.
     */
    public ChooseLabelDialog(@NonNull Context context, @Nullable LabelChooseListener listener, List<Label> labels) {
        super(context, R.style.no_background_dialog);
        this.listener = listener;
        this.labels = labels;
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_choose_label, null);
        cancelButton = rootView.findViewById(R.id.tv_cancel);
        okButton = rootView.findViewById(R.id.tv_ok);
        recyclerView = rootView.findViewById(R.id.rv);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        initRecyclerView();
        // Touches outside do not close the dialog; within this class only the two buttons call
        // dismiss.
        setCanceledOnTouchOutside(false);
        setContentView(rootView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is forced to the full screen width from AppConstants and centred vertically
        // by the gravity below.
        params.width = AppConstants.screenWidth;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        // Every construction reports a view event for both ids, which the OK and cancel clicks
        // later reuse for their click events.
        EventReporter.report("view", -10322L, 7, 0, "", "");
        EventReporter.report("view", -10323L, 7, 0, "", "");
    }

    private void initRecyclerView() {
        // Three columns, so labels flow left to right and wrap every third item; fixed size tells
        // RecyclerView that adapter changes do not resize the list itself.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setHasFixedSize(true);
        // Selection is taken from a touch listener on the whole list, not from click listeners on
        // each holder.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores touches when there is no list (the adapter then shows nothing) or when
                // the position is past the end; with 5 labels, position 5 returns without changing
                // anything.
                if (labels == null || position >= labels.size()) return;
                selectedLabel = labels.get(position);
                // The position was bounds-checked above, which selectLabel relies on.
                adapter.selectLabel(position);

            }
        }));
        // The touch listener reads the adapter field only when a touch arrives, so assigning it
        // after adding the listener is fine.
        adapter = new LabelAdapter(context, labels);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_ok:
                // Holds the click report's "result": "success" when a label was chosen, "fail"
                // otherwise.
                JSONObject param = new JSONObject();
                try {
                    if (selectedLabel != null) {
                        // The listener is called before dismiss, while the dialog is still
                        // showing.
                        if (listener != null) listener.onLabelSelected(selectedLabel);
                        param.put("result", "success");
                        dismiss();
                    } else {
                        param.put("result", "fail");
                        // The dialog stays open and the toast asks the user to choose a label.
                        CommonUtils.showToastCompat(context, "请选择一个标签");
                    }
                } catch (Exception e) {

                }
                // Reported after either branch, with whatever param holds at this point.
                EventReporter.report("click", -10322L, 7, 0, "", param.toString());
                break;
            case R.id.tv_cancel:
                EventReporter.report("click", -10323L, 7, 0, "", "");
                // The listener hears the cancel before the dialog closes.
                if (listener != null) listener.onCancel();
                dismiss();
                break;

        }
    }

    /**
     * onLabelSelected gets an element of the labels list; onCancel is called only from the cancel
     * button, not when the dialog closes in any other way.
     */
    public interface LabelChooseListener {
        void onLabelSelected(Label label);

        void onCancel();
    }

    class LabelAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;
        private List<Label> labels;
        private Context context;

        public LabelAdapter(Context context, List<Label> labels) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            // A null list is replaced by an empty one, so getItemCount returns 0; the outer labels
            // field stays null, which is why the touch handler checks it.
            this.labels = labels == null ? new ArrayList<Label>() : labels;
        }

        public ABaseViewHolder createLabelViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.item_label, parent, false);
            return new LabelViewHolder(context, itemView, this);
        }

        public void bindLabelViewHolder(ABaseViewHolder holder, int position) {
            // Passes the label at this position, and the position itself, to the holder's
            // bindItem.
            holder.bindItem(this.labels.get(position), position);
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }

        /**
         * Clears every flag and then sets one, so at most one label is marked; selecting 2 after 0
         * leaves only 2 flagged. The position must be in range, or get throws.
         */
        public void selectLabel(int position) {
            for (Label tempLabel : this.labels) {
                tempLabel.isChoose = false;
            }
            labels.get(position).isChoose = true;
            // Rebinds every visible cell so the old selection loses its highlight.
            this.notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The raw adapter receives plain ViewHolders; every holder comes from
            // createLabelViewHolder, so the cast holds.
            bindLabelViewHolder((ABaseViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createLabelViewHolder(parent, viewType);
        }
    }

    class LabelViewHolder extends ABaseViewHolder<Label, LabelAdapter> {
        private Context context;

        private TextView labelView;

        public LabelViewHolder(Context context, View itemView, LabelAdapter adapter) {
            super(context, itemView, adapter);
            this.context = context;
        }


        @Override
        protected void initViews() {
            // Looks up the single text view that renderItem styles.
            labelView = itemView.findViewById(R.id.tv_label);
        }

        @Override
        protected void renderItem(Label item, int position) {
            this.labelView.setText(item.label_name);
            // Both branches set the text colour and the background together, so a recycled holder
            // never keeps the style of the label it showed before.
            if (item.isChoose) {
                labelView.setTextColor(context.getResources().getColor(R.color.white));
                labelView.setBackgroundResource(R.drawable.bg_label_selected);
            } else {
                this.labelView.setBackgroundResource(R.drawable.bg_label);
                labelView.setTextColor(context.getResources().getColor(R.color.color_777777));
            }
        }
    }
}
