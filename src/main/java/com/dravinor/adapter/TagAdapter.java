/*
 * Binds one row_tag row per string, setting the string as the row's text on each bind, with no
 * click handling.
 */
package com.dravinor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.fathandroid.R;

import java.util.ArrayList;

/**
 * The tags of a wallpaper or GIF, one chip each.
 */
public class TagAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference: its size is the row count and its order is the row order.
     */
    private ArrayList<String> tags;

    public TagAdapter(ArrayList<String> tags) {
        this.tags = tags;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_tag, viewGroup, false);
        return new TagViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ((TagViewHolder) holder).tagText.setText(tags.get(i));
    }

    private class TagViewHolder extends RecyclerView.ViewHolder {
        private TextView tagText;

        private TagViewHolder(View itemView) {
            super(itemView);

            // The row layout must contain a TextView with id tv_tag; otherwise setText in
            // onBindViewHolder has no view to write to.
            tagText = itemView.findViewById(R.id.tv_tag);
        }
    }
}
