/*
 * Shows a dialog-styled activity built from serialized params and reports what happens to it
 * through the shared EventBus, tagging each event with the dialog id. actionStart registers the
 * caller's listener, then launches the activity. onCreate reads the params, builds the views,
 * fills title, content and close button, then subscribes so that a DISMISS event carrying the same
 * id closes it. Every finish() call unregisters that subscription and broadcasts DISMISS for this
 * id.
 */
package com.solnorix.dialog.compact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.dialog.R;
import com.solnorix.dialog.model.DialogLevel;
import com.solnorix.dialog.model.DialogParams;
import com.solnorix.phantom.library.proxy.PluginInterceptActivity;

public class DialogActivity extends PluginInterceptActivity {
  public static final String EXT_DIALOG_PARAMS = "dialog_params";

  /**
   * The listener is added before launching, so it is already on the bus when the activity first
   * dispatches. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as an application
   * context, start the activity.
   */
  public static void actionStart(Context context, CompactDialogParams params, DialogEventListener eventListener) {
    EventBus.getInstance().addListener(eventListener);
    Intent intent = new Intent(context, DialogActivity.class);
    intent.putExtra(EXT_DIALOG_PARAMS, params);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  private TextView mTitleView, mContentView;
  private EditText mEditText;
  private String mDialogId;
  private DialogParams mDialogParams;
  private int mBottomBtnCount;
  private ImageView closeBtn;
  /**
   * Lets other code close this dialog by dispatching DISMISS with a matching id. It unregisters
   * before calling finish(). That way the DISMISS that finish() broadcasts is not handled here a
   * second time.
   */
  private EventBus.EventListener<Event> mClientRequestDismissListener = new EventBus.EventListener<Event>() {
    @Override
    public void onEvent(Event event) {
      if (event == null) return;
      if (event.dialogId != null && event.dialogId.equals(mDialogId) && event.type == Event.TYPE.DISMISS) {
        EventBus.getInstance().removeListener(mClientRequestDismissListener);
        finish();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    CompactDialogParams params = null;
    Intent intent = getIntent();
    if (intent.hasExtra(EXT_DIALOG_PARAMS)) {
      params = (CompactDialogParams) intent.getSerializableExtra(EXT_DIALOG_PARAMS);
    }
    // With no params the activity closes at once. finish() still broadcasts DISMISS, but with a
    // null id, since mDialogId is not yet set.
    if (params == null) {
      finish();
      return;
    }
    mDialogId = params.mDialogId;
    mDialogParams = params.mDialogParams;
    mBottomBtnCount = params.mBottomBtnCount;

    // Views must exist before fillDialogParams writes into them. The dismiss subscription is added
    // only after setup.
    initViews();
    fillDialogParams();
    EventBus.getInstance().addListener(mClientRequestDismissListener);
  }

  private void fillDialogParams() {
    // Null params leave the title, content and close-button views at their layout defaults.
    if (mDialogParams == null) return;
    setTitleText();
    setContentText();
    setShowCloseBtn();
  }

  private void initViews() {
    setContentView(R.layout.wlqq_dialog_base_layout);
    mTitleView = (TextView) findViewById(R.id.dialog_tv_title);
    mContentView = (TextView) findViewById(R.id.dialog_tv_content);
    mEditText = (EditText) findViewById(R.id.dialog_et_content);

    closeBtn = (ImageView) findViewById(R.id.close_dialog);
    // Clicking close sends CLOSE, and then finish() sends DISMISS. A DialogEventListener
    // unregisters after its first event, so it reacts to CLOSE only.
    closeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Event event = new Event(mDialogId, Event.TYPE.CLOSE);
        EventBus.getInstance().dispatch(event);
        finish();
      }
    });
    initBottomBtns();
    WindowManager windowMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics dm = new DisplayMetrics();
    windowMgr.getDefaultDisplay().getMetrics(dm);
    int screenWidth = dm.widthPixels;

    WindowManager.LayoutParams params = getWindow().getAttributes();
    // Integer division happens before multiplying, giving about 90% of screen width. For example,
    // 1080 gives 108 × 9 = 972, and 1085 also gives 972.
    params.width = screenWidth / 10 * 9;
    getWindow().setAttributes(params);
  }

  private void initBottomBtns() {
    FrameLayout container = (FrameLayout) findViewById(R.id.dialog_container);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    View button = null;
    // A count outside 1 to 3 adds no bottom button at all.
    switch (mBottomBtnCount) {
      case 1:
        button = ButtonFactory.createSingleButton(this, mDialogId, mDialogParams.singleBtnTxt);
        break;
      case 2:
        button = ButtonFactory.createTwoButtons(this, mDialogId, mDialogParams);
        break;
      case 3:
        button = ButtonFactory.createThreeButtons(this, mDialogId, mDialogParams);
        break;
    }
    if (button != null) {
      container.addView(button, params);
    }
  }

  public void showEditText(boolean isShow) {
    if (isShow) mEditText.setVisibility(View.VISIBLE);
    else mEditText.setVisibility(View.GONE);
  }

  /**
   * ALERT, a null level and any unmatched level all fall back to the ordinary alert color.
   */
  private int parseLevelColor(DialogLevel level) {
    int color = getResources().getColor(R.color.dialog_ordinary_alert_content_color);
    if (level != null) {
      if (level == DialogLevel.ALERT) {
        color = getResources().getColor(R.color.dialog_ordinary_alert_content_color);
      } else if (level == DialogLevel.IMPORTANT) {
        color = getResources().getColor(R.color.dialog_important_alert_content_color);
      } else if (level == DialogLevel.WARN) {
        color = getResources().getColor(R.color.dialog_warn_alert_content_color);
      }
    }
    return color;
  }

  private void setTitleText() {
    CharSequence sequence = mDialogParams.title;
    // An empty title hides the view. The isShowTitle check runs afterwards and can make it visible
    // again, even with no text.
    if (TextUtils.isEmpty(sequence)) {
      mTitleView.setVisibility(View.GONE);
    } else {
      mTitleView.setText(sequence);
    }
    if (mDialogParams.isShowTitle()) {
      mTitleView.setVisibility(View.VISIBLE);
    }

    setTitleBold(mDialogParams.isTitleBold());
  }

  private void setContentText() {
    CharSequence content = mDialogParams.content;
    int color = parseLevelColor(mDialogParams.level);
    // Empty content only clears the text; size, color and gravity keep their layout values.
    if (TextUtils.isEmpty(content)) {
      mContentView.setText(null);
    } else {
      mContentView.setText(content);
      mContentView.setTextSize(mDialogParams.mContentTextSize);
      // Posting defers the check until after layout, when getLineCount reflects the wrapped lines.
      // Any text that wraps onto a second line switches from the layout's gravity to left
      // alignment.
      mContentView.post(new Runnable() {
        @Override
        public void run() {
          // 多行内容时左对齐
          if (mContentView.getLineCount() > 1) {
            mContentView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
          }
        }
      });
      mContentView.setTextColor(color);
    }
  }

  /**
   * 设置关闭按钮是否显示
   */
  public void setShowCloseBtn() {
    if (closeBtn != null) {
      closeBtn.setVisibility(mDialogParams.isShowCloseBtn() ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * 标题是否加粗
   */
  public void setTitleBold(boolean isBold) {
    if (mTitleView != null) {
      if (isBold) {
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
      } else {
        mTitleView.setTypeface(Typeface.DEFAULT);
      }
    }
  }

  /**
   * Any path that finishes the activity also unregisters its dismiss listener and then broadcasts
   * DISMISS for this dialog id.
   */
  @Override
  public void finish() {
    super.finish();
    EventBus.getInstance().removeListener(mClientRequestDismissListener);
    Event event = new Event(mDialogId, Event.TYPE.DISMISS);
    EventBus.getInstance().dispatch(event);
  }

}
