// Stand-in for the maker's picture picker CommonPickChooser: the chooser sheet (title, take
// photo, pick from gallery, cancel) and its settings; ChooserInvoke shows it and runs the choice.
package com.lorvonix.lib.picker.picture;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommonPickChooser {
    public static final int CHOOSE_ALL = 0;
    public static final int CHOOSE_CAMERA = 1;
    public static final int CHOOSE_GALLERY = 2;

    public interface Generator {
        CommonPickChooser generate(LayoutInflater inflater, ViewGroup parent);
    }

    public static final Generator GENERATOR = new Generator() {
        @Override
        public CommonPickChooser generate(LayoutInflater inflater, ViewGroup parent) {
            return new CommonPickChooser(inflater.getContext());
        }
    };

    public final LinearLayout view;
    public final TextView label;
    public final Button camera;
    public final Button gallery;
    public final Button cancel;
    private String pageName;
    private String referPageName;
    private int tipType;
    private int tipDirection;
    private int chooseType = CHOOSE_ALL;
    private OnChooseCallback callback;

    private CommonPickChooser(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setVisibility(View.GONE);
        camera = new Button(context);
        camera.setText("拍照");
        gallery = new Button(context);
        gallery.setText("从相册选择");
        cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        view.addView(label);
        view.addView(camera);
        view.addView(gallery);
        view.addView(cancel);
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setReferPageName(String referPageName) {
        this.referPageName = referPageName;
    }

    public String getPageName() {
        return pageName;
    }

    public String getReferPageName() {
        return referPageName;
    }

    public void setForceLabel(String text) {
        label.setText(text);
        label.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Which sample picture (type and direction) the sheet would show; there is no art for it here. */
    public void setTipImage(int type, int direction) {
        tipType = type;
        tipDirection = direction;
    }

    public void setChooseType(int chooseType) {
        this.chooseType = chooseType;
        camera.setVisibility(chooseType == CHOOSE_GALLERY ? View.GONE : View.VISIBLE);
        gallery.setVisibility(chooseType == CHOOSE_CAMERA ? View.GONE : View.VISIBLE);
    }

    public int getChooseType() {
        return chooseType;
    }

    public void setOnChooseCallback(OnChooseCallback callback) {
        this.callback = callback;
    }

    public OnChooseCallback getOnChooseCallback() {
        return callback;
    }
}
