/*
 * Wraps QuestionHeaderView as a RecyclerView holder. create builds the header and stores it as its
 * root view's tag, the constructor reads that tag back, and each public method then forwards to
 * the header.
 */
package cn.ralvitor.ecalendar.question.viewholder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.net.QuestionTopListBean;
import cn.ralvitor.ecalendar.question.itemview.QuestionHeaderView;

public class QuestionHeaderViewHolder extends RecyclerView.ViewHolder {

    private QuestionHeaderView header;

    public static QuestionHeaderViewHolder create(Context context, ViewGroup parent) {
        QuestionHeaderView header = new QuestionHeaderView(context, parent);
        View view = header.getView();
        view.setTag(header);
        return new QuestionHeaderViewHolder(view);
    }

    /**
     * A view not built by create carries no QuestionHeaderView tag, so header stays null and bind,
     * setRecordUrl and setListener silently do nothing.
     */
    public QuestionHeaderViewHolder(@NonNull View itemView) {
        super(itemView);
        Object tag = itemView.getTag();
        if (tag instanceof QuestionHeaderView) {
            header = (QuestionHeaderView) tag;
        }
    }

    /**
     * isRefreshing is passed through, and the header uses it to choose between the full-height
     * empty state and the normal list title.
     */
    public void bind(QuestionTopListBean questionTopListBean, boolean isRefreshing) {
        if (header != null) {
            header.bind(questionTopListBean, isRefreshing);
        }
    }

    public void setRecordUrl(String recordUrl) {
        if (header != null) {
            header.setRecordUrl(recordUrl);
        }
    }

    public void setListener(QuestionClickListener listener) {
        if (header != null) {
            header.setListener(listener);
        }
    }

}
