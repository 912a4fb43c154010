/*
 * An activity that hosts a WebView, loads the address passed in the "url" extra, and answers the
 * page's file-chooser requests with a freshly captured photo or video. FileChooserChromeClient
 * stores the page's callback in filePathsCallback, picks photo or video capture from the first
 * accepted type, asks for permissions, then launches the capture activity. onActivityResult routes
 * the outcome back and clears the callback so each request is answered once. UrlInterceptClient
 * hands one URL pattern to the router and closes this screen, and the lifecycle overrides forward
 * pause, resume and destroy to the WebView.
 */
package com.solnorix.etc.module.common;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.utils.permission.PermissionRequester;
import com.solnorix.etc.utils.permission.SimplePermissionCallback;
import com.solnorix.phantom.communication.CommunicationServiceManager;
import com.solnorix.phantom.communication.IService;
import com.solnorix.phantom.communication.PhantomUtils;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.text.StringUtils;

import java.io.File;

/**
 * 公用的Web页面。
 */
public class SimpleWebActivity extends BaseActivity {

    /**
     * Assigned in setupView; the lifecycle overrides null-check it in case they run before the
     * view exists.
     */
    private WebView webView;

    /**
     * Single-Uri form of a pending page request; onActivityResult answers it only when
     * filePathsCallback is null.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Pending multi-Uri request from onShowFileChooser. It must be answered once, with null, an
     * empty array or URIs, and then set to null so a later request never reuses it.
     */
    private ValueCallback<Uri[]> filePathsCallback;

    /**
     * Output target handed to the camera; kept because a capture written to EXTRA_OUTPUT may
     * return no data, and handleFileChooserResult then falls back to this URI.
     */
    private Uri cameraImageUri;

    /**
     * The two request codes let onActivityResult tell the photo result from the video result.
     */
    private static final int PICK_CAMERA_REQ_CODE = 101;
    private static final int VIDEO_CAPTURE_CODE = 100;

    @Override
    protected int getContentViewLayout() {
        return R.layout.etc_activity_simple_web;
    }

    @Override
    protected int getTitleResourceId() {
        return 0;
    }

    @Override
    public String getPageAlias() {
        return "SimpleWebActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupView() {
        super.setupView();
        webView = (WebView) findViewById(R.id.wv_view);
        initWebView();
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // Wide viewport plus overview mode zooms the page out to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowContentAccess(true);
        // File URLs may load, but pages loaded from file URLs cannot read other files or other
        // origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true); // 使JavaScript有效
        webSettings.setSupportZoom(true); //支持缩放
        // LOAD_NO_CACHE makes every load come from the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Both clients are installed before the first loadUrl, so file choosers and link handling
        // apply from the first page.
        webView.setWebViewClient(new UrlInterceptClient());
        webView.setWebChromeClient(new FileChooserChromeClient());

        // A missing or empty "url" extra leaves the WebView blank.
        if (getIntent().hasExtra("url")) {
            String url = getIntent().getStringExtra("url");
            if (StringUtils.isNotEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history. With no history the activity finishes, and super's
        // handling is used only if the view was never set.
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Any pending callbacks are dropped here without being answered.
            webView.destroy();
            filePathsCallback = null;
            filePathCallback =null;
        }
    }

    /**
     * 申请相机和存储权限后拍照
     */
    private void requestCameraPermission() {

        // Requests both permissions together. Granting continues to the camera; refusal answers
        // the page with null so its chooser does not wait forever.
        PermissionRequester.request(mActivity, new SimplePermissionCallback() {
            @Override
            public void grantSuccess(String... permissions) {
                openCamera();
            }

            @Override
            public void grantFail(Activity activity, String... permissions) {
                // 未授权时告知网页未选择文件
                if (filePathsCallback != null) {
                    filePathsCallback.onReceiveValue(null);
                    filePathsCallback = null;
                }
            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 打开相机，获取图片
     */
    private void openCamera() {
        // Builds the directory under the external storage root; mkdirs also succeeds silently when
        // the folder already exists.
        String cachePath = Environment.getExternalStorageDirectory() + File.separator + "WlqqImageCache";
        new File(cachePath).mkdirs();
        // The file name is the current thread's CPU time in milliseconds plus ".jpg", for example
        // 1532.jpg.
        File tempFile = new File(cachePath + "/" + SystemClock.currentThreadTimeMillis() + ".jpg");
        cameraImageUri = Uri.fromFile(tempFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraImageUri = FileProvider.getUriForFile(this, getPhantomContext().getPackageName() + ".file_provider", tempFile);
        }
       startImageCapture(cameraImageUri, PICK_CAMERA_REQ_CODE);
    }

    /**
     * 获取context
     */
    protected Context getPhantomContext() {
        // Chooses the context whose package name forms the provider authority. A missing service
        // or a version below 500 (say 480) gives getBaseContext; 500 or more gives the host
        // context.
        IService phantomService = CommunicationServiceManager.getService("PhantomVersionService");
        if (phantomService == null) {
            return getBaseContext();
        } else if (phantomService.getServiceVersion() >= 500) {
            return PhantomUtils.getHostContext(this);
        } else {
            return getBaseContext();
        }
    }

    /**
     * 打开相机拍照
     */
    public void startImageCapture(Uri authorityUri, int requestCode) {
        Intent takePhotoIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 添加这一句表示对目标应用临时授权该Uri所代表的文件
            takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        takePhotoIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes the full image to this URI rather than
        // returning it in the result intent.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, authorityUri);
        startActivityForResult(takePhotoIntent, requestCode);
    }


    /**
     * Mirrors requestCameraPermission but continues to video capture.
     */
    private void requestVideoPermission() {
        PermissionRequester.request(mActivity, new SimplePermissionCallback() {
            @Override
            public void grantSuccess(String... permissions) {
                openVideoCapture();
            }

            @Override
            public void grantFail(Activity activity, String... permissions) {
                // 未授权时告知网页未选择文件
                if (filePathsCallback != null) {
                    filePathsCallback.onReceiveValue(null);
                    filePathsCallback = null;
                }
            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void openVideoCapture() {
        // The extras ask for high quality and a duration limit of 3, which MediaStore reads as
        // seconds.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // 设置视频录制的质量，0为低质量，1为高质量
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // 设置视频录制的最长时间
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 3);
        startActivityForResult(intent, VIDEO_CAPTURE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_CAMERA_REQ_CODE) {
            // No pending request means there is nothing to answer.
            if(filePathCallback == null && filePathsCallback ==null) {
                return;
            }
            // This value is used only by the single-Uri path; the array path re-reads the intent
            // in handleFileChooserResult.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

            if (filePathsCallback !=null) {
                handleFileChooserResult(PICK_CAMERA_REQ_CODE, resultCode, data);
            } else if (filePathCallback !=null) {
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        } else if (requestCode == VIDEO_CAPTURE_CODE) {
            if(filePathCallback == null && filePathsCallback ==null) {
                return;
            }
            // OK sends the returned URI. A cancel sends an empty array, or Uri.EMPTY for the
            // single-Uri form.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (filePathsCallback !=null) {
                if (resultCode == Activity.RESULT_OK) {
                    filePathsCallback.onReceiveValue(new Uri[]{result});
                    filePathsCallback = null;
                } else {
                    filePathsCallback.onReceiveValue(new Uri[]{});
                    filePathsCallback = null;
                }
            } else if (filePathCallback !=null) {
                if (resultCode == Activity.RESULT_OK) {
                    filePathCallback.onReceiveValue(result);
                    filePathCallback = null;
                } else {
                    filePathCallback.onReceiveValue(Uri.EMPTY);
                    filePathCallback = null;
                }
            }
        }
    }

    /**
     * Only RESULT_OK builds URIs; any other code answers null. With no data string and no clip
     * data, the saved cameraImageUri is returned. Otherwise clip items fill the array, but a data
     * string replaces that array with one URI, so three clip items plus a data string yields one
     * Uri.
     */
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_CAMERA_REQ_CODE) {
            if (filePathsCallback ==null) {
                return;
            }
            String dataString = null;
            ClipData clipData = null;
            Uri[] result = null;
            if (resultCode == RESULT_OK) {
                if (data == null || (data.getDataString() == null && data.getClipData() == null)) {
                    // If there is not data, then we may have taken a photo
                    result = new Uri[]{
                            cameraImageUri
                    };
                } else {
                    dataString = data.getDataString();
                    clipData = data.getClipData();
                    if (clipData !=null) {
                        result = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            result[i] = item.getUri();
                        }
                    }
                    if (dataString !=null) {
                        result = new Uri[]{
                                Uri.parse(dataString)
                        };
                    }
                }
            }
            // Answered on every path, then cleared so the page can start a new chooser.
            filePathsCallback.onReceiveValue(result);
            filePathsCallback = null;
        }
    }

    /**
     * 拦截网页的窗口信息处理
     */
    public class FileChooserChromeClient extends WebChromeClient {

        @Override
        public Bitmap getDefaultVideoPoster() {
            try {
                // Uses the loading drawable as the video poster; any decode exception falls back
                // to the default poster.
                return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.loading);
            } catch (Exception e) {
                return super.getDefaultVideoPoster();
            }
        }

        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
            // An earlier unanswered request is closed with null before the new callback replaces
            // it.
            if (filePathsCallback!= null){
                filePathsCallback.onReceiveValue(null);
            }
            filePathsCallback = valueCallback;
            String[] mimeTypes = fileChooserParams.getAcceptTypes();
            String type = mimeTypes[0];
            if (mimeTypes[0].equals("image/*")) {
                requestCameraPermission();
            } else if(mimeTypes[0].equals("video/*")){
                requestVideoPermission();
            } else {
                showToast(R.string.label_unknown);
                filePathsCallback.onReceiveValue(null);
                filePathsCallback = null;
            }
            // Returning true tells the WebView that this client will invoke the callback itself.
            return true;
        }
    }

    private class UrlInterceptClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL containing "/billingCard/goNativepage" goes to the router and this screen
            // closes. Any other URL is reloaded in this same view, and true marks the navigation
            // as handled.
            if (StringUtils.isNotEmpty(url) && url.contains("/billingCard/goNativepage")) {
                EtcRouter2.openWebUrl(url);
                finish();
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    }
}
