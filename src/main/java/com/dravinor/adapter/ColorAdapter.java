/*
 * Shows colour swatches from CategoryItem entries and lets the user pick several at once.
 * toggleSelection adds or removes the row's id in selectedIds and rebinds that row.
 * onBindViewHolder reads the same list to give picked swatches a white border and a visible tick.
 * getSelectedIds joins the picked ids into one comma-separated string. Because selection is kept
 * by id rather than by position, a picked item stays picked even if it moves in the backing list.
 */
package com.dravinor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.fathandroid.R;
import com.dravinor.model.CategoryItem;
import com.dravinor.utils.WallpaperApi;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter {

    private ArrayList<CategoryItem> items;
    private WallpaperApi helper;
    /**
     * Picked ids in the order they were picked; toggleSelection removes an id that is already
     * present instead of adding it again, so no id appears twice.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();

    public ColorAdapter(Context context, ArrayList<CategoryItem> items) {
        this.items = items;
        this.helper = new WallpaperApi(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_colors_list, viewGroup, false);
        return new ColorViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Selection is matched by id equality, so a rebound or recycled row always reflects the
        // current picks rather than its holder's previous state.
        if (selectedIds.contains(items.get(i).getId())) {
            ((ColorViewHolder) holder).colorImage.setBorderColor(Color.WHITE);
            ((ColorViewHolder) holder).tickImage.setVisibility(View.VISIBLE);
        } else {
            ((ColorViewHolder) holder).colorImage.setBorderColor(Color.TRANSPARENT);
            ((ColorViewHolder) holder).tickImage.setVisibility(View.GONE);
        }

        ((ColorViewHolder) holder).colorImage.setColorFilter(Color.parseColor(items.get(i).getColor()));

        Picasso.get().load(items.get(i).getColor()).placeholder(R.drawable.placeholder_cat).into(((ColorViewHolder) holder).colorImage, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids change when rows move.
        return i;
    }

    /**
     * Caches the swatch image and the tick overlay for one row.
     */
    private class ColorViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView colorImage;
        private RoundedImageView tickImage;

        private ColorViewHolder(View itemView) {
            super(itemView);

            colorImage = itemView.findViewById(R.id.iv_color);
            tickImage = itemView.findViewById(R.id.iv_color_tick);
        }
    }

    /**
     * Seeds the builder with the first id and puts a comma before each later id, so there is no
     * trailing comma. For example, picks "3", "7" and "9" give "3,7,9"; a single pick "3" gives
     * "3"; and no picks give an empty string.
     */
    public String getSelectedIds() {
        String ids = "";

        if (selectedIds.size() > 0) {
            StringBuilder builder = new StringBuilder(selectedIds.get(0));
            for (int i = 1; i < selectedIds.size(); i++) {
                builder.append(",");
                builder.append(selectedIds.get(i));
            }

            ids = builder.toString();
        }

        return ids;
    }

    /**
     * The position must be a valid index into items. Only row i is rebound, which is enough to
     * redraw its border and tick.
     */
    public void toggleSelection(int i) {
        if(selectedIds.contains(items.get(i).getId())) {
            selectedIds.remove(items.get(i).getId());
        } else {
            selectedIds.add(items.get(i).getId());
        }

        notifyItemChanged(i);
    }
}
