/*
 * Assigns each list entry a view type: 1 for a wallpaper, position + 1000 for a null entry, and -1
 * for the one extra position after the list. Types -1 and 1000 and above get their holders from
 * the WallpaperAdapter and are bound by it. Image rows are built and bound here: each shows a
 * SimpleDraweeView thumbnail, a category label, a bottom overlay and a like button kept in step
 * with the CacheManager favourites. Click positions count the null entries, so indexInList maps a
 * position back to an index in another list.
 */
package com.dravinor.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.callback.IndexCallback;
import com.dravinor.fathandroid.R;
import com.dravinor.model.UserProfile;
import com.dravinor.model.Wallpaper;
import com.dravinor.utils.CacheManager;
import com.dravinor.utils.WallpaperApi;
import com.facebook.drawee.view.SimpleDraweeView;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.util.ArrayList;

/**
 * The wallpaper grid. Cells are sized by wall type; null items are native-ad slots and the last
 * position is the loading footer, both made and bound by a WallpaperAdapter, which loads the ads.
 */
public class WallpaperAdapter2 extends RecyclerView.Adapter {
    private WallpaperApi helper;
    private CacheManager favorites;
    private Context context;
    private ArrayList<Wallpaper> items;
    private IndexCallback clickListener;
    /**
     * Created with an empty list and the same click callback. Here it is used for null-slot and
     * footer holders, their binding, hideProgressBar and destroyAds.
     */
    private WallpaperAdapter adSlots;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private final int imageViewType = 1;
    /**
     * Footer type. Slot types start at 1000, so they never collide with 1 or -1.
     */
    private final int progressViewType = -1;

    public WallpaperAdapter2(Context context, String wallType, ArrayList<Wallpaper> items, IndexCallback clickListener) {
        this.items = items;
        this.context = context;
        this.favorites = new CacheManager(context);
        this.helper = new WallpaperApi(context);
        this.clickListener = clickListener;
        this.adSlots = new WallpaperAdapter(context, new ArrayList<UserProfile>(), clickListener);
        // Sizing uses the same wall-type rules as HomeAdapter: landscape is 0.6 of the width tall,
        // square is as tall as wide, and anything else is 1.55 times the width.
        if (context.getString(R.string.landscape).equals(wallType)) {
            this.imageWidth = helper.getColumnWidth(2, 3);
            this.imageHeight = (int) (imageWidth * 0.6);
        } else if (context.getString(R.string.square).equals(wallType)) {
            this.imageWidth = helper.getColumnWidth(3, 3);
            this.imageHeight = imageWidth;
        } else {
            this.imageWidth = helper.getColumnWidth(3, 3);
            this.imageHeight = (int) (imageWidth * 1.55);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the list, for the footer, so an empty list still has a count of 1.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is checked first because position items.size() is past the end of the list,
        // and items.get there would throw.
        if (isFooter(position))
            return progressViewType;

        if (items.get(position) == null) {
            // Each slot gets its own type (position 7 gives 1007), so RecyclerView only reuses a
            // slot's holder for that same position.
            return position + 1000;
        }

        return imageViewType;
    }

    public int indexInList(int index, ArrayList<Wallpaper> sourceList) {
        // indexOf compares with equals, which Wallpaper does not override, so this finds the same
        // object in sourceList, or returns -1. A null slot maps to sourceList's first null, if
        // there is one.
        return sourceList.indexOf(items.get(index));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The footer and every type of 1000 or more go to the WallpaperAdapter; type 1 inflates an
        // image row here.
        if (viewType == progressViewType || viewType >= 1000) {
            return adSlots.onCreateViewHolder(viewGroup, viewType);
        } else {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_image_wall, viewGroup, false);
            return new ImageViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
        // Dispatch is by holder class, so a holder made by the WallpaperAdapter is never cast to
        // ImageViewHolder.
        if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder) holder).favButton.setLiked(favorites.isFav(items.get(i).getId()));

            ((ImageViewHolder) holder).categoryText.setText(items.get(i).getCname());

            // The overlay covers the bottom 40% of the cell: a 310 px image gives (int) 124.0 =
            // 124 px, aligned to the parent's bottom edge.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth,
                    (int) (imageHeight * 0.4));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((ImageViewHolder) holder).overlayView.setLayoutParams(params);

            ((ImageViewHolder) holder).imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ((ImageViewHolder) holder).imageView.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
            ((ImageViewHolder) holder).imageView.setImageURI(Uri.parse(items.get(i).getImgThumb()));

            ((ImageViewHolder) holder).favButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // The position is read at tap time. Liking stores the whole Wallpaper, while
                    // unliking removes it by id alone.
                    favorites.insertFav(items.get(holder.getAdapterPosition()));
                    helper.showSnackBar(((ImageViewHolder) holder).rootLayout, context.getString(R.string.added_to_fav));
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    favorites.deleteFav(items.get(holder.getAdapterPosition()).getId());
                    helper.showSnackBar(((ImageViewHolder) holder).rootLayout, context.getString(R.string.removed_from_fav));
                }
            });

            ((ImageViewHolder) holder).imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onIndexSelected(holder.getAdapterPosition());
                }
            });
        } else if (isFooter(i)) {
            // When the list is empty the footer is the only row, so the WallpaperAdapter's
            // progress bar is hidden.
            if (getItemCount() == 1) {
                hideProgressBar();
            }
        } else {
            // Null slots are bound by the WallpaperAdapter, which receives the grid position
            // unchanged.
            adSlots.onBindViewHolder(holder, i);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void hideProgressBar() {
        // Both this and destroyAds only forward to the WallpaperAdapter, which holds the footer
        // and slot state.
        adSlots.hideProgressBar();
    }

    public boolean isFooter(int position) {
        return position == items.size();
    }

    public void destroyAds() {
        adSlots.destroyAds();
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private View overlayView;
        private TextView categoryText;
        private SimpleDraweeView imageView;
        private LikeButton favButton;

        /**
         * Looks up the row's five views once, so each bind reuses them instead of searching the
         * layout again.
         */
        private ImageViewHolder(View itemView) {
            super(itemView);

            categoryText = itemView.findViewById(R.id.tv_wall_cat);
            overlayView = itemView.findViewById(R.id.view_wall);
            rootLayout = itemView.findViewById(R.id.rootlayout);
            favButton = itemView.findViewById(R.id.button_wall_fav);
            imageView = itemView.findViewById(R.id.my_image_view);
        }
    }
}
