/*
 * Item decoration with two modes, chosen by the constructor used. The (int, boolean, boolean) form
 * gives every item a bottom offset of mSpace and, when top spacing is on, a top offset too. The
 * (int, boolean, int) form with horizontal-only set offsets just the item at adapter position 0,
 * on the left, by mSpace plus mCustomSpace: a space of 8 and a value of 12 give 20.
 */
package com.solnorix.etc.widget.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpace;
    private boolean mIsHeadNeed;
    private boolean mIsTopNeed;
    private int mCustomSpace = 10;

    private boolean mIsOnlyHorizontalNeed = false;

    public SpacesItemDecoration(int space, boolean isOnlyHorizontalNeed, int spaceValue) {
        this.mSpace = space;
        this.mIsOnlyHorizontalNeed = isOnlyHorizontalNeed;
        this.mCustomSpace = spaceValue;
    }

    public SpacesItemDecoration(int space, boolean isHeadNeed, boolean isTopNeed) {
        this.mSpace = space;
        this.mIsHeadNeed = isHeadNeed;
        this.mIsTopNeed = isTopNeed;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        if (!mIsOnlyHorizontalNeed) {//不只需要水平偏移量
            if (mIsTopNeed) {//需要间距处理
                outRect.top = mSpace;
            }
            outRect.bottom = mSpace;
        } else {//只需要水平间距处理
            if (parent.getChildAdapterPosition(view) == 0) {//仅仅第一个Item需要Space处理
                outRect.left = mSpace + mCustomSpace;
            }

        }

    }
}
