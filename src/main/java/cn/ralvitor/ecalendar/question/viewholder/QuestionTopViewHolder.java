/*
 * Holds a QuestionTopView for a RecyclerView. create stores the view object as its root's tag, and
 * bind looks that tag up on each call, doing nothing when the item view was not built by create.
 */
package cn.ralvitor.ecalendar.question.viewholder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.question.itemview.QuestionTopView;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;

public class QuestionTopViewHolder extends RecyclerView.ViewHolder {

    public static QuestionTopViewHolder create(Context context, ViewGroup parent) {
        QuestionTopView questionTopView = new QuestionTopView(context, parent);
        questionTopView.getView().setTag(questionTopView);
        return new QuestionTopViewHolder(questionTopView.getView());
    }

    public QuestionTopViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * The tag is read on every bind rather than being kept in a field, so this holder has no state
     * of its own.
     */
    public void bind(Life_ItemBean itemBean) {
        Object tag = itemView.getTag();
        if (tag instanceof QuestionTopView) {
            ((QuestionTopView) tag).bind(itemBean);
        }
    }

}
