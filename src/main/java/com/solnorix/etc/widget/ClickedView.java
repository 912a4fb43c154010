/*
 * Finds which view a touch event hit and builds a label path for it. findClickView seeds one
 * ClickedView with a root view and a starting label, and searchClickView then walks the hierarchy
 * depth-first, reusing that same object. It points view at each candidate child, appends tag or
 * text labels to viewTree once enough views have been counted, and restores the label when a
 * branch yields nothing. The result is that shared instance pointing at the matched view, or null.
 */
package com.solnorix.etc.widget;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ClickedView {
    public View view;
    public String viewTree;

    /**
     * Counts every view that passes the hit test during one search, across all branches, because a
     * single instance is shared by the whole recursion.
     */
    private int mLevel = 0;
    /**
     * Labels are appended only after the counter passes this threshold, so the outermost counted
     * views add nothing to viewTree.
     */
    private int mFilterLevelCount = 3;

    private ClickedView(View view, String viewTree) {
        this.view = view;
        this.viewTree = viewTree;
    }

    private static boolean isInView(View view, MotionEvent event) {
        int visibility = view.getVisibility();
        if (visibility == View.INVISIBLE || view.getVisibility() == View.GONE) {
            return false;
        }

        int eventX = (int) event.getRawX();
        int eventY = (int) event.getRawY();
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        int width = view.getWidth();
        int height = view.getHeight();

        // Uses raw screen coordinates and strict bounds, so points on the edges miss. Example: a
        // 50 by 40 view at (100, 200) accepts x from 101 to 149 and y from 201 to 239.
        return eventX > x && eventX < x + width &&
                eventY > y && eventY < y + height;
    }

    private static ClickedView searchClickView(ClickedView clickedView, MotionEvent event) {
        View view = clickedView.view;
        if (null == view ||
                !isInView(view, event) ||
                view.getVisibility() != View.VISIBLE) {
            return null;
        }

        clickedView.mLevel++;
        //第二层不是LinearLayout时多过滤一层
        if (clickedView.mLevel == 2 && !"LinearLayout".equals(view.getClass().getSimpleName())) {
            clickedView.mFilterLevelCount++;
        }

        if (clickedView.mLevel > (clickedView.mFilterLevelCount)) {
            if (view.getTag() != null) {
                clickedView.viewTree += "_" + view.getTag();
            } else if (view instanceof Button) {
                clickedView.viewTree += "_" + ((Button) view).getText();
            } else if (view instanceof TextView) {
                clickedView.viewTree += "_" + ((TextView) view).getText();
            }
        }

        //带tag的view直接作为查找结果
        if (view.getTag() != null) {
            String tag = view.getTag().toString();
            // A tagged view always ends this branch. It is rejected for the ignore marker, for a
            // tag longer than ten characters, or for a TextView, Button included, whose text is
            // over six characters; otherwise it is returned as the match.
            if ("clicked_ignore".equals(tag)) {
                return null;
            }

            //过滤不合法的标签
            if (tag.length() > 10) {
                return null;
            }

            if (view instanceof TextView && ((TextView) view).getText().toString().length() > 6) {
                return null;
            }

            return clickedView;
        } else {
            // An untagged TextView with text over six characters, or an untagged ImageView, stops
            // this branch. Shorter untagged TextViews and all other views fall through to their
            // children, if they have any.
            if (view instanceof TextView) {
                if (((TextView) view).getText().toString().length() > 6) {
                    return null;
                }
            } else if (view instanceof ImageView) {
                return null;
            }
        }

        //递归查找
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            // Children are tried from last to first, so the child drawn on top wins when siblings
            // overlap.
            for (int i = childCount - 1; i >= 0; i--) {
                View childAt = viewGroup.getChildAt(i);
                clickedView.view = childAt;
                String savedViewTree = clickedView.viewTree;
                ClickedView childClickedView = searchClickView(clickedView, event);
                if (childClickedView != null) {
                    return childClickedView;
                }
                // Removes the labels added by a failed child, so the next sibling starts again
                // from this view's path.
                clickedView.viewTree = savedViewTree;
            }
        }
        return null;
    }

    public static ClickedView findClickView(Activity topActivity, MotionEvent event) {
        final View rootView = topActivity.getWindow().getDecorView();
        final String className = topActivity.getClass().getSimpleName();
        return searchClickView(new ClickedView(rootView, className), event);
    }

    public static ClickedView findClickView(View view, MotionEvent event, String viewTree) {
        return searchClickView(new ClickedView(view, viewTree), event);
    }
}
