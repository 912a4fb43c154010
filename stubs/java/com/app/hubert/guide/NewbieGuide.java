// Stand-in for the guide overlay library's NewbieGuide (com.app.hubert.guide, not on a served
// registry): dims the activity, leaves the highlighted views clear, shows each page's guide
// layouts beside them; a tap moves to the next page and the last tap removes the overlay. The
// plug-in calls the builder's obfuscated a(int) (taken as the delay before showing, in ms) and
// show().
package com.app.hubert.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.RelativeGuide;

import java.util.ArrayList;
import java.util.List;

public final class NewbieGuide {
    private NewbieGuide() {
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static final class Builder {
        private final Activity activity;
        private final List<GuidePage> pages = new ArrayList<>();
        private String label;
        private long delayMs;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder addGuidePage(GuidePage page) {
            pages.add(page);
            return this;
        }

        public Builder a(int delayMs) {
            this.delayMs = delayMs;
            return this;
        }

        /**
         * This stub shows the overlay on every call, and the label only becomes the overlay's view
         * tag. The NewbieGuide library instead, by default, counts shows under the label and skips
         * a guide whose label has already been shown once.
         */
        public void show() {
            final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing() && !pages.isEmpty()) {
                        new Overlay(activity, decor, pages, label).showPage(0);
                    }
                }
            }, delayMs);
        }
    }

    private static final class Overlay extends FrameLayout {
        private final ViewGroup decor;
        private final List<GuidePage> pages;
        private final Paint dim = new Paint();
        private final List<Rect> holes = new ArrayList<>();
        private int page;

        Overlay(Context context, ViewGroup decor, List<GuidePage> pages, String label) {
            super(context);
            this.decor = decor;
            this.pages = pages;
            setTag(label);
            setWillNotDraw(false);
            dim.setColor(Color.parseColor("#B3000000"));
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(page + 1);
                }
            });
        }

        void showPage(int index) {
            if (index >= pages.size()) {
                decor.removeView(this);
                return;
            }
            page = index;
            if (getParent() == null) {
                decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            removeAllViews();
            holes.clear();
            GuidePage current = pages.get(index);
            int[] origin = new int[2];
            decor.getLocationInWindow(origin);
            float density = getResources().getDisplayMetrics().density;
            for (int i = 0; i < current.highLights.size(); i++) {
                View target = current.highLights.get(i);
                int[] at = new int[2];
                target.getLocationInWindow(at);
                Rect hole = new Rect(at[0] - origin[0], at[1] - origin[1],
                        at[0] - origin[0] + target.getWidth(), at[1] - origin[1] + target.getHeight());
                holes.add(hole);
                RelativeGuide guide = current.guides.get(i);
                if (guide == null) {
                    continue;
                }
                View content = LayoutInflater.from(getContext()).inflate(guide.layout, this, false);
                int gap = (int) (guide.padding * density);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                switch (guide.gravity) {
                    case Gravity.TOP:
                        lp.gravity = Gravity.BOTTOM | Gravity.START;
                        lp.leftMargin = hole.left;
                        lp.bottomMargin = decor.getHeight() - hole.top + gap;
                        break;
                    case Gravity.LEFT:
                        lp.gravity = Gravity.TOP | Gravity.END;
                        lp.rightMargin = decor.getWidth() - hole.left + gap;
                        lp.topMargin = hole.top;
                        break;
                    case Gravity.RIGHT:
                        lp.leftMargin = hole.right + gap;
                        lp.topMargin = hole.top;
                        break;
                    default:
                        lp.leftMargin = hole.left;
                        lp.topMargin = hole.bottom + gap;
                        break;
                }
                addView(content, lp);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            for (Rect hole : holes) {
                canvas.clipRect(hole, Region.Op.DIFFERENCE);
            }
            canvas.drawRect(0, 0, getWidth(), getHeight(), dim);
            canvas.restore();
        }
    }
}
