/*
 * Binds a list of BannerItem entries to category tiles in a RecyclerView. Each row shows the
 * item's name in bold, an "Items (n)" count, and an image that Picasso loads from a URL built by
 * WallpaperApi. The list passed to the constructor is kept by reference and read at bind time, so
 * the caller's later changes show only after the adapter is notified.
 */
package com.dravinor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.fathandroid.R;
import com.dravinor.model.BannerItem;
import com.dravinor.utils.WallpaperApi;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {

    private ArrayList<BannerItem> items;
    private ArrayList<BannerItem> displayedItems;
    private WallpaperApi helper;
    private Context context;


    public CategoryAdapter(Context context, ArrayList<BannerItem> items) {
        this.context = context;
        this.items = items;
        this.displayedItems = items;
        this.helper = new WallpaperApi(context);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_categories, viewGroup, false);
        return new CategoryListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ((CategoryListViewHolder) holder).titleView.setTypeface(((CategoryListViewHolder) holder).titleView.getTypeface(), Typeface.BOLD);
        ((CategoryListViewHolder) holder).titleView.setText(items.get(i).getName());
        ((CategoryListViewHolder) holder).countView.setText("Items (" + items.get(i).getCount() + ")");

        // Spaces in the image path are percent-encoded before the URL is built; other characters
        // pass through unchanged, e.g. "sea side.jpg" becomes "sea%20side.jpg".
        String tempUrl = items.get(i).getImage().replace(" ", "%20");
        // The second argument comes from the categories string resource.
        String url = helper.getImageUrl(tempUrl, context.getString(R.string.categories));

        // Picasso rejects an empty path string with an exception, so an empty URL is swapped for a
        // non-empty one; that load then fails and the row keeps its placeholder.
        if (url.equals("")) {
            url = "null";
        }

        Picasso.get().load(url).placeholder(R.drawable.placeholder_cat).into(((CategoryListViewHolder) holder).image);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids change when rows move.
        return i;
    }

    /**
     * Holds the three views looked up once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    private class CategoryListViewHolder extends RecyclerView.ViewHolder {
        private TextView countView;
        private TextView titleView;
        private RoundedImageView image;

        private CategoryListViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.iv_cat);
            titleView = itemView.findViewById(R.id.tv_cat_title);
            countView = itemView.findViewById(R.id.tv_cat_number);
        }
    }
}
