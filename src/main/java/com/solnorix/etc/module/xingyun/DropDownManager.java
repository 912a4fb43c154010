/*
 * Keeps an ordered list of drop-down text views and coordinates their popups. addView gives each
 * view its list index as its position, links it back to this manager and attaches one shared click
 * listener. Clicks come back through onItemClick, which either hides the clicked view's popup or
 * hides every other selected view and then shows the clicked one. The expanded flag records
 * whether the last call left a popup open.
 */
package com.solnorix.etc.module.xingyun;

import android.view.View;

import com.solnorix.etc.module.xingyun.widget.DropDownTextView;

import java.util.ArrayList;

public class DropDownManager {
    private ArrayList<DropDownTextView> views = new ArrayList<DropDownTextView>();
    private boolean expanded = false;

    /**
     * Shared by every added view; clicks from other view types are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof DropDownTextView) {
                int position = ((DropDownTextView) view).getPosition();
                onItemClick(position);
            }
        }
    };

    public DropDownManager() {

    }

    public synchronized void addView(DropDownTextView view) {
        if (view == null) {
            return;
        }
        views.add(view);
        // Position equals the list index, e.g. the third view added gets 2; nothing removes views,
        // so positions stay valid.
        view.setPosition(views.size() - 1);
        view.setManager(this);
        view.setOnClickListener(clickListener);
    }

    public void onItemClick(int position) {
        // Positions at or past the list size are ignored.
        if (position >= views.size()) {
            return;
        }
        DropDownTextView view = views.get(position);
        if (view == null) {
            return;
        }
        // The view's own selected state decides the toggle: a selected view is closed, an
        // unselected one is opened.
        if (view.isSelected()) {
            view.hidePopup();
            expanded = false;
            collapse();
        } else {
            for (int i = 0; i < views.size(); i++) {
                if (i != position) {
                    DropDownTextView v = views.get(i);
                    if (v != null && v.isSelected()) {
                        v.hidePopup();
                    }
                }
            }
            view.showPopup();
            expanded = true;
        }
    }

    public void closeAll() {
        for(int i = 0; i < views.size(); i++) {
            DropDownTextView view = views.get(i);
            if (view != null && view.isSelected()) {
                view.hidePopup();
            }
        }
        // Reset even when no view was selected.
        expanded = false;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void collapse(){
    }

    public DropDownTextView getView(int i) {
        // Returns null for any index at or past the list size.
        if (views != null && views.size() > i) {
            return views.get(i);
        }
        return null;
    }
}
