/*
 * Shows category tiles that the user can search. allItems keeps the full list, displayedItems is
 * what the RecyclerView renders, and the CategoryFilter returned by getFilter narrows
 * displayedItems by a case-insensitive substring match on each name. android.widget.Filter runs
 * performFiltering off the main thread and publishResults on it. publishResults swaps
 * displayedItems and refreshes every row. Positions passed to getCategoryId therefore refer to the
 * filtered list currently shown. Each tile is forced to a square whose side is a column width from
 * WallpaperApi.
 */
package com.dravinor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.fathandroid.R;
import com.dravinor.model.BannerItem;
import com.dravinor.utils.WallpaperApi;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchableCategoriesAdapter extends RecyclerView.Adapter {

    /**
     * Both lists start as the same reference; filtering replaces displayedItems with a new list or
     * with allItems again, but never changes allItems.
     */
    private ArrayList<BannerItem> displayedItems;
    private ArrayList<BannerItem> allItems;
    private CategoryFilter filter;
    private WallpaperApi helper;
    private Context context;

    public SearchableCategoriesAdapter(Context context, ArrayList<BannerItem> items) {
        this.displayedItems = items;
        this.allItems = items;
        this.context = context;
        this.helper = new WallpaperApi(context);
        this.columnWidth = helper.getColumnWidth(3, 10);
    }

    /**
     * This initializer runs before the constructor body even though it appears below it, so the
     * width computed in the constructor is the value kept.
     */
    private int columnWidth = 0;


    @Override
    public int getItemCount() {
        return displayedItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_categories, viewGroup, false);
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {

        // Makes each tile's container a columnWidth-by-columnWidth square with raw pixel margins:
        // 20 left, top and bottom, and 30 right.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(columnWidth, columnWidth);
        params.setMargins(20, 20, 30, 20);
        ((CategoryViewHolder) holder).container.setLayoutParams(params);

        ((CategoryViewHolder) holder).titleView.setTypeface(((CategoryViewHolder) holder).titleView.getTypeface(), Typeface.BOLD);
        ((CategoryViewHolder) holder).titleView.setText(displayedItems.get(i).getName());
        ((CategoryViewHolder) holder).countView.setText("Items (" + displayedItems.get(i).getCount() + ")");
        // Spaces in the image path are percent-encoded before the URL is built, as the category
        // list does.
        String url = helper.getImageUrl(displayedItems.get(i).getImage().replace(" ", "%20"), context.getString(R.string.categories));
        Picasso.get().load(url).placeholder(R.drawable.placeholder_cat).into(((CategoryViewHolder) holder).image);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Creates the filter on first use and returns the same instance afterwards, so every caller
     * shares one filter and its results.
     */
    public Filter getFilter() {
        if (filter == null)
            filter = new CategoryFilter();

        return filter;
    }

    /**
     * The position indexes displayedItems, so after a search it maps a filtered row to its
     * category id, not to the unfiltered order.
     */
    public String getCategoryId(int position) {
        return displayedItems.get(position).getId();
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout container;
        private RoundedImageView image;
        private TextView countView;
        private TextView titleView;

        private CategoryViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.rl_cat);
            image = itemView.findViewById(R.id.iv_cat);
            titleView = itemView.findViewById(R.id.tv_cat_title);
            countView = itemView.findViewById(R.id.tv_cat_number);
        }
    }

    private class CategoryFilter extends Filter {

        /**
         * Lower-cases both the query and each name, then keeps every item whose name contains the
         * query in its original order. For example, "Ca" keeps "Cats" and "Vacation" but not
         * "Dogs".
         */
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            String charString = charSequence.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();

            // An empty query restores the full list: displayedItems becomes allItems itself, not a
            // copy.
            if (charSequence.toString().length() > 0) {
                ArrayList<BannerItem> filteredItems = new ArrayList<>();
                int originalListSize = allItems.size();

                for (int i = 0; i < originalListSize; i++) {
                    if (allItems.get(i).getName().toLowerCase().contains(charString)) {
                        filteredItems.add(allItems.get(i));
                    }
                }

                filterResults.count = filteredItems.size();
                filterResults.values = filteredItems;

            } else {
                synchronized (this) {
                    filterResults.values = allItems;
                    filterResults.count = allItems.size();
                }
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // values holds either a fresh filtered list or allItems, both ArrayList<BannerItem>,
            // so the cast holds.
            displayedItems = (ArrayList<BannerItem>) filterResults.values;
            // Any number of rows can appear or vanish between two queries, so the whole list is
            // refreshed rather than individual rows.
            notifyDataSetChanged();
        }

    }
}
