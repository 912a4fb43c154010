// Stand-in for the guide overlay library's RelativeGuide (com.app.hubert.guide, not on a served
// registry): a layout shown beside a highlighted view, on the gravity side, padding dp away.
package com.app.hubert.guide.model;

public class RelativeGuide {
    public final int layout;
    public final int gravity;
    public final int padding;

    public RelativeGuide(int layout, int gravity, int padding) {
        this.layout = layout;
        this.gravity = gravity;
        this.padding = padding;
    }
}
