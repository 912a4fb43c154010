// Stand-in for the guide overlay library's GuidePage: the views one page highlights, each with
// the guide shown beside it.
package com.app.hubert.guide.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuidePage {
    public final List<View> highLights = new ArrayList<>();
    public final List<RelativeGuide> guides = new ArrayList<>();

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLight(View view, RelativeGuide guide) {
        highLights.add(view);
        guides.add(guide);
        return this;
    }
}
