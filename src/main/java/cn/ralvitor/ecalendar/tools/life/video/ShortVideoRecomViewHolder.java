/*
 * Lets a RecomVideoCardViewHolder sit in a RecyclerView. create builds the card, stores it as the
 * item view's tag and wraps that view in a plain holder; bind forwards the bean and position to
 * the tagged card.
 */
package cn.ralvitor.ecalendar.tools.life.video;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;

public class ShortVideoRecomViewHolder extends RecyclerView.ViewHolder {
    public ShortVideoRecomViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public static ShortVideoRecomViewHolder create(final ViewGroup parent) {
        final RecomVideoCardViewHolder cardHolder = new RecomVideoCardViewHolder(parent);
        final View itemView = cardHolder.getItemView();
        itemView.setTag(cardHolder);
        return new ShortVideoRecomViewHolder(itemView);
    }

    public void bind(Life_ItemBean data, int i) {
        final Object tag = itemView.getTag();
        // If the tag is not a card holder, bind does nothing.
        if (tag instanceof RecomVideoCardViewHolder) {
            final RecomVideoCardViewHolder cardHolder = (RecomVideoCardViewHolder) tag;
            cardHolder.bind(data, i);
        }
    }
}
