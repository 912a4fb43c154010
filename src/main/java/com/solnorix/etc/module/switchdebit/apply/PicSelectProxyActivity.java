/*
 * Proxy screen that shows an image chooser and reports the outcome to a callback supplied by the
 * caller. start() parks the request info and the callback in static fields and launches the
 * activity. registerListeners reads them back and calls showPicker, which configures a chooser,
 * launches it on the main thread and turns the chosen Uri into Base64 plus a file path. As an
 * ActivityInvoker, the activity keeps each sub-request's ActivityInvoke under its request code
 * until onActivityResult delivers the result. The cancel, permission-denied and result paths each
 * end in finishDelayed.
 */
package com.solnorix.etc.module.switchdebit.apply;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etcunite.PicInfoBean;
import com.solnorix.etcunite.PicSelectCallback;
import com.solnorix.phantom.communication.PhantomUtils;
import com.solnorix.phantom.plugin.etc.R;
import com.lorvonix.lib.commonbusiness.ymmbase.invoke.ActivityInvoke;
import com.lorvonix.lib.commonbusiness.ymmbase.invoke.ActivityInvoker;
import com.lorvonix.lib.commonbusiness.ymmbase.invoke.ChooserInvoke;
import com.lorvonix.lib.commonbusiness.ymmbase.invoke.Invoke;
import com.lorvonix.lib.commonbusiness.ymmbase.invoke.InvokeCallback;
import com.lorvonix.lib.commonbusiness.ymmbase.util.PictureUtil;
import com.lorvonix.lib.picker.picture.CommonPickChooser;
import com.lorvonix.lib.picker.picture.OnChooseCallback;

public class PicSelectProxyActivity extends BaseActivity implements ActivityInvoker {
    /**
     * Handoff from start() to the new instance; a second start() before the picker reads these
     * fields overwrites the pending request.
     */
    private static PicInfoBean pendingInfo;
    private static PicSelectCallback pendingCallback;
    /**
     * Pending sub-requests keyed by request code; an entry is removed once its invoke accepts the
     * result.
     */
    private final SparseArray<ActivityInvoke> invokes = new SparseArray<>();
    /**
     * Only ever grows; createRequestCode masks it to 16 bits.
     */
    private int requestCounter;

    public static void start(FragmentActivity activity,
                             PicInfoBean info,
                             PicSelectCallback callback) {
        pendingInfo = info;
        pendingCallback = callback;
        Intent intent = new Intent(activity, PicSelectProxyActivity.class);
        // Suppresses the entry transition; the overridden overridePendingTransition below forces
        // zero animations on exit as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupView() {
        super.setupView();
        if (findViewById(R.id.title_bar) != null) {
            findViewById(R.id.title_bar).setVisibility(View.GONE);
        }
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();


        // 展示拍照上传页面，并且回调图片数据
        showPicker(mActivity,pendingInfo,pendingCallback);

    }


    /**
     * Waits 200 ms, then finishes without an exit animation; every caller has already invoked the
     * callback by then.
     */
    public void finishDelayed() {
        EtcHelper.runDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                PicSelectProxyActivity.this.overridePendingTransition(0, 0);
            }
        }, 200);
    }

    private void showPicker(Context context, PicInfoBean picInfoBean, PicSelectCallback callback) {

        // The chooser is inflated from the given context with a null parent and configured
        // entirely from picInfoBean.
        CommonPickChooser chooser = CommonPickChooser.GENERATOR.generate(LayoutInflater.from(context), null);
        chooser.setPageName(picInfoBean.pageName);
        chooser.setReferPageName(picInfoBean.referPageName);
        chooser.setForceLabel(picInfoBean.title);
        chooser.setTipImage(picInfoBean.pictureType, picInfoBean.direction);
        Log.e("pic_picker", "sPictureType====" + picInfoBean.pictureType);
        chooser.setChooseType(picInfoBean.chooseType);
        // Cancel reports code -2 and a denied permission reports code -1, each followed by
        // finishDelayed; a successful pick is reported from the invoke result below instead.
        chooser.setOnChooseCallback(new OnChooseCallback() {

            /**
             * 用户取消选择图片
             */
            @Override
            public void onChooseCancel() {
                Log.e("pic_picker", "onChooseCancel");
                if (callback != null) {
                    callback.onPicSelected(new PicInfoBean(-2, "操作取消"));
                }
                finishDelayed();
                Log.e("pic_picker", "onChooseCancel====end");
            }

            /**
             * 没有权限
             */
            @Override
            public void onPermissionDenied() {
                Log.e("pic_picker", "onPermissionDenied");
                if (callback != null) {
                    callback.onPicSelected(new PicInfoBean(-1, "请打开相机权限"));
                }
                finishDelayed();
                Log.e("pic_picker", "onPermissionDenied====end");
            }
        });

        // Wraps the chooser in an Invoke whose result type is the selected image Uri.
        Invoke<?, Uri> invoke = new ChooserInvoke(chooser).choice();
        Log.e("pic_picker", "++++++++++++++++++++++");

        // The launch is posted to the main thread because it shows UI.
        EtcHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                invoke.invoke(context, new InvokeCallback<Uri>() {
                    @Override
                    public void onResult(Invoke invoke, Uri uri) {
                        Log.e("pic_picker", "onResult===========");
                        try {
                            if (uri != null) {
                                Log.e("pic_picker", uri + "");
                                Log.e("pic_picker", "path" + uri.getPath() + "==" + uri.getScheme());
                                // Reads the whole image into memory, then encodes it as Base64
                                // with NO_WRAP so the string has no line breaks.
                                byte[] bytes = PictureUtil.readBytes(context, uri);

                                String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);

                                // Resolves the Uri to a file path using the host app's context; a
                                // null or empty path reports code -1 even though the bytes were
                                // read.
                                String filePath = FilePathUtilsKt.getPath(PhantomUtils.getHostContext(context), uri);
                                Log.e("pic_picker", "filePath==" + filePath);
                                if (filePath != null && !filePath.isEmpty()) {
                                    // Code 0 marks success, and only this branch fills base64 and
                                    // filePath.
                                    PicInfoBean peicInfo = new PicInfoBean(0, "成功");
                                    peicInfo.base64 = base64;
                                    peicInfo.filePath = filePath;

                                    callback.onPicSelected(peicInfo);
                                } else {
                                    callback.onPicSelected(new PicInfoBean(-1, "图片路径为空" + "filePath"));
                                }

                            } else {
                                Log.e("pic_picker", "uri=null");
                                callback.onPicSelected(new PicInfoBean(-1, "图片路径为空" + "uri"));
                            }
                            Log.e("pic_picker", "onResult====end===111");

                        } catch (Exception e) {
                            // Any failure while reading or resolving the image reports -1 with the
                            // exception message appended.
                            Log.e("pic_picker", "Exception==" + e.getMessage());
                            callback.onPicSelected(new PicInfoBean(-1, "无法加载图片" + e.getMessage()));
                            Log.e("pic_picker", "onResult====end===222");
                        } finally {
                            Log.e("pic_picker", "finally==");
                            // The finally block runs for success, an empty result and an exception
                            // alike: it starts a translucent activity, then closes this proxy
                            // after 200 ms.
                            launchTranslucent(context);
                            finishDelayed();
                            Log.e("pic_picker", "onResult====end===333");
                        }

                    }

                });

            }
        });
        Log.e("pic_picker", "---------------------");
    }

    /**
     * 启动一个透明 Activity
     *
     * @param context Context
     */
    public static void launchTranslucent(Context context) {
        context.startActivity(TranslucentNonfunctionalActivity.buildIntent(context));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive after the proxy has begun finishing are dropped, so no invoke runs
        // on a closing screen.
        if (!isFinishing() && !isDestroyed()) {
            ActivityInvoke invoke = invokes.get(requestCode);
            Log.e("pic_picker", "Invoke===onActivityResult" + requestCode);
            // The entry is kept when setResult returns false, so a later result with the same code
            // can still reach it.
            if (invoke != null && invoke.setResult(requestCode, resultCode, data)) {
                Log.e("pic_picker", "Invoke===onActivityResult==setResult==" + requestCode);

                invokes.remove(requestCode);
            }
        }
    }

    @Override
    public void startActivity(ActivityInvoke invoke, Intent intent, int requestCode) {
        Log.e("pic_picker", "Invoke===startActivity" + requestCode);
        // Registers the invoke before launching, so onActivityResult can find it when the result
        // arrives.
        invokes.put(requestCode, invoke);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void addActivityInvoke(int requestCode, ActivityInvoke invoke) {
        // Registers an invoke without launching anything; a later put with the same code replaces
        // it.
        invokes.put(requestCode, invoke);
        Log.e("pic_picker", "Invoke===addActivityInvoke" + requestCode);

    }

    @Override
    public int createRequestCode() {
        //++requestCounter会越变越大，只取低16位
        Log.e("pic_picker", "Invoke===createRequestCode" + (requestCounter + 1));
        // Pre-increments the counter, then keeps the low 16 bits, because startActivityForResult
        // from a FragmentActivity accepts only 16-bit codes; for example, a counter of 65535
        // becomes 65536, which is returned as 0.
        return ++requestCounter & 0xffff;
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Ignores the requested animations and always passes 0, 0, so every transition of this
        // screen is suppressed.
        super.overridePendingTransition(0, 0);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.pic_select_proxy_activity;
    }

    @Override
    public String getPageAlias() {
        return "PicSelectProxyActivity";
    }

    @Override
    protected int getTitleResourceId() {
        return 0;
    }
}
