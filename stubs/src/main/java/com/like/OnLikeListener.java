// Stand-in for the LikeButton library (com.like), which no registry serves: the callback a
// LikeButton calls when a tap turns its heart on or off.
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
