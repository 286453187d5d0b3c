package com.quarotro.oa.View;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.view.BridgeWebView;
import com.github.lzyzsd.jsbridge.viewhandler.GetTitleHandler;
import com.quarotro.oa.utils.Constants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Chrome client of the bridge pages: forwards the title and the end of loading to a
 * GetTitleHandler, stops the pull-to-refresh, and opens the file chooser of {@code <input
 * type="file">}.
 * <p>
 * The file chooser needs the activity given to the three-argument setBridgeWebChromeClient, whose
 * onActivityResult answers it (NewPageActivity2/3):
 * <ul>
 * <li>request 1005: a picker of the accepted types, plus the camera (photo written to
 * Constants.imageUri) when images are accepted; the callback waits in
 * Constants.mUploadCallbackAboveL (onShowFileChooser) or Constants.mUploadMessage
 * (openFileChooser of old WebViews).</li>
 * <li>request 1: the camera alone, for an input with the capture attribute; the callback waits in
 * Constants.mFilePathCallback and the photo Uri in Constants.mCameraPhotoPath.</li>
 * </ul>
 * Without an activity the chooser is declined and the WebView cancels the input.
 */
public class BridgeWebChromeClient extends WebChromeClient {

    private static final String TAG = "BridgeWebChromeClient";
    // Request codes the activities' onActivityResult answer.
    private static final int FILE_CHOOSER_REQUEST_CODE = 1005;
    private static final int CAMERA_REQUEST_CODE = 1;

    private GetTitleHandler titleHandler;
    private BridgeWebView webView;
    private MySwiperefreshLayout swipeRefreshLayout;
    private Activity activity;

    public BridgeWebChromeClient() {
    }

    public void setTitleHandler(GetTitleHandler titleHandler) {
        this.titleHandler = titleHandler;
    }

    /**
     * Becomes the chrome client of webView (title and loading events only; no file chooser).
     */
    public void setBridgeWebChromeClient(BridgeWebView webView) {
        this.webView = webView;
        webView.setWebChromeClient(this);
    }

    /**
     * Becomes the chrome client of webView. A pull on swipeRefreshLayout (may be null) reloads the
     * page; activity starts the file chooser and receives its result.
     */
    public void setBridgeWebChromeClient(final BridgeWebView webView,
                                         MySwiperefreshLayout swipeRefreshLayout, Activity activity) {
        this.webView = webView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.activity = activity;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    webView.reload();
                }
            });
        }
        webView.setWebChromeClient(this);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (titleHandler != null) {
            titleHandler.handlerTitle(title);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress == 100) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (titleHandler != null) {
                titleHandler.htmlLoadEnd();
            }
        }
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        if (activity == null) {
            return false;
        }
        if (fileChooserParams != null && fileChooserParams.isCaptureEnabled()) {
            Uri photoUri = newPhotoUri();
            if (photoUri == null) {
                return false;
            }
            // A request still waiting is answered empty before the new one replaces it.
            if (Constants.mFilePathCallback != null) {
                Constants.mFilePathCallback.onReceiveValue(null);
            }
            Constants.mFilePathCallback = filePathCallback;
            Constants.mCameraPhotoPath = photoUri.toString();
            if (!start(cameraIntent(photoUri), CAMERA_REQUEST_CODE)) {
                // Returning false hands the input back to the WebView, which must not be answered.
                Constants.mFilePathCallback = null;
                Constants.mCameraPhotoPath = null;
                return false;
            }
            return true;
        }
        String[] acceptTypes = fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null;
        boolean multiple = fileChooserParams != null
                && fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
        if (Constants.mUploadCallbackAboveL != null) {
            Constants.mUploadCallbackAboveL.onReceiveValue(null);
        }
        Constants.mUploadCallbackAboveL = filePathCallback;
        if (!startChooser(acceptTypes, multiple)) {
            Constants.mUploadCallbackAboveL = null;
            return false;
        }
        return true;
    }

    /**
     * File chooser of WebViews older than Android 5 (not an override there; the WebView finds it
     * by name). The callback must always be answered.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (activity == null) {
            uploadMsg.onReceiveValue(null);
            return;
        }
        if (Constants.mUploadMessage != null) {
            Constants.mUploadMessage.onReceiveValue(null);
        }
        Constants.mUploadMessage = uploadMsg;
        if (!startChooser(acceptType != null ? acceptType.split(",") : null, false)) {
            Constants.mUploadMessage = null;
            uploadMsg.onReceiveValue(null);
        }
    }

    /**
     * Picker of the accepted types (camera offered too when images are accepted), for request 1005.
     */
    private boolean startChooser(String[] acceptTypes, boolean multiple) {
        List<String> mimeTypes = new ArrayList<String>();
        boolean images = true;
        if (acceptTypes != null) {
            for (String type : acceptTypes) {
                if (type != null && type.trim().contains("/")) {
                    mimeTypes.add(type.trim());
                }
            }
        }
        if (!mimeTypes.isEmpty()) {
            images = false;
            for (String type : mimeTypes) {
                if (type.startsWith("image/") || type.equals("*/*")) {
                    images = true;
                }
            }
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        if (mimeTypes.size() == 1) {
            pick.setType(mimeTypes.get(0));
        } else {
            pick.setType("*/*");
            if (mimeTypes.size() > 1) {
                pick.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
            }
        }
        if (multiple) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Intent chooser = Intent.createChooser(pick, "选择文件");
        // With no camera photo, a result without data leaves imageUri null.
        Constants.imageUri = null;
        if (images) {
            Uri photoUri = newPhotoUri();
            if (photoUri != null) {
                Constants.imageUri = photoUri;
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent(photoUri)});
            }
        }
        return start(chooser, FILE_CHOOSER_REQUEST_CODE);
    }

    private Intent cameraIntent(Uri photoUri) {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return camera;
    }

    /**
     * Content Uri of a new photo file in the app's pictures folder, through the FileProvider of
     * authority package + ".provider"; null when no provider covers that folder (a file Uri cannot
     * be handed to the camera since Android 7), and then no camera is offered.
     */
    private Uri newPhotoUri() {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(activity.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            return null;
        }
        File photo = new File(dir, "IMG" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                .format(new Date()) + ".jpg");
        try {
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", photo);
        } catch (RuntimeException e) {
            // No provider declared, or none covers this folder.
            Log.e(TAG, "FileProvider: " + e.getMessage());
            return null;
        }
    }

    private boolean start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (RuntimeException e) {
            // No app for the intent, or the camera refused.
            Log.e(TAG, "file chooser: " + e.getMessage());
            return false;
        }
    }
}
