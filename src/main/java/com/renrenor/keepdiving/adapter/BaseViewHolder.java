/*
 * Base for RecyclerView holders whose default onBind calls the subclass's clear before anything
 * else.
 */
package com.renrenor.keepdiving.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    protected abstract void clear();

    public void onBind(int position) {
        clear();
    }
}
