/*
 * Shows Wallpaper thumbnails in a RecyclerView, and every image cell gets one fixed width and
 * height. The constructor picks that size once, from the wall type and the column width
 * WallpaperApi returns. Each bind applies the size to the ImageView and has Picasso load the
 * thumbnail URL, showing a placeholder until it arrives. It also attaches a click handler that
 * passes the holder's current adapter position to the IndexCallback. The list is kept by
 * reference, so changes the caller makes to it appear only after the adapter is notified.
 */
package com.dravinor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.callback.IndexCallback;
import com.dravinor.fathandroid.R;
import com.dravinor.model.Wallpaper;
import com.dravinor.utils.WallpaperApi;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A home row of wallpapers, sized by wall type. A tap reports the item's position.
 */
public class HomeAdapter extends RecyclerView.Adapter {
    private ArrayList<Wallpaper> items;
    private IndexCallback clickListener;
    private int imageWidth = 0;
    private int imageHeight = 0;

    public HomeAdapter(Context context, String wallType, ArrayList<Wallpaper> items, IndexCallback clickListener) {
        WallpaperApi helper = new WallpaperApi(context);
        this.items = items;
        this.clickListener = clickListener;
        // The wall type is compared against string resources, so an unknown or null type falls
        // through to the portrait branch. Landscape cells are 0.6 of their width tall, so a 300 px
        // column gives 180 px.
        if (context.getString(R.string.landscape).equals(wallType)) {
            this.imageWidth = helper.getColumnWidth(2, 3);
            this.imageHeight = (int) (imageWidth * 0.6);
        } else if (context.getString(R.string.square).equals(wallType)) {
            this.imageWidth = helper.getColumnWidth(3, 3);
            this.imageHeight = imageWidth;
        } else {
            this.imageWidth = helper.getColumnWidth(3, 3);
            // Portrait cells are 1.55 times their width tall, truncated by the cast: a 200 px
            // column gives (int) 310.0 = 310 px.
            this.imageHeight = (int) (imageWidth * 1.55);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_home, viewGroup, false);
        return new HomeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
        ((HomeViewHolder) holder).imageView.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
        // The size is set again on every bind because holders are recycled across positions.
        // Loading into the same ImageView replaces any earlier Picasso request made by the
        // recycled holder.
        Picasso.get().load(items.get(i).getImgThumb()).placeholder(R.drawable.placeholder_wall).into(((HomeViewHolder) holder).imageView);

        ((HomeViewHolder) holder).imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, not captured from i, so it stays
                // correct after rows move. It is RecyclerView.NO_POSITION (-1) if the holder was
                // removed before the click.
                clickListener.onIndexSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so it follows the slot rather than the wallpaper shown in
        // it.
        return i;
    }

    private class HomeViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        private HomeViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.iv_home_wall);
        }
    }
}
