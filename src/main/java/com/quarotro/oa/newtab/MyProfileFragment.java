/*
 * Shows the profile web page in a BridgeWebView and registers the JS handler names it may send.
 * When the page sends APPCameraAction, the fragment asks for camera permission and then storage
 * permission. It then offers a choice between taking a photo and picking one from the gallery, and
 * posts the image back to the page's getPicflowler handler as Base64 in a JSON array. photoURI is
 * shared between takePhotoAction and onActivityResult. functionConfig is shared between
 * setGalleryFinalConfig and showMyDialog, and each pair must run in that order.
 */
package com.quarotro.oa.newtab;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.toolsfinal.DateUtils;
import cn.finalteam.toolsfinal.DeviceUtils;

import com.github.lzyzsd.jsbridge.view.BridgeWebView;
import com.github.lzyzsd.jsbridge.viewhandler.DefaultClientHandler;
import com.github.lzyzsd.jsbridge.viewhandler.DefaultHandler;
import com.github.lzyzsd.jsbridge.viewhandler.GetTitleHandler;
import com.github.lzyzsd.jsbridge.viewinterface.CallBackFunction;
import com.joker.annotation.PermissionsDenied;
import com.joker.annotation.PermissionsGranted;
import com.joker.annotation.PermissionsRationale;
import com.joker.api.Permissions4M;
import com.quarotro.oa.R;
import com.quarotro.oa.UI.SettingsActivity;
import com.quarotro.oa.View.BridgeWebChromeClient;
import com.quarotro.oa.common.SelfPermission;
import com.quarotro.oa.common.UILImageLoader;
import com.quarotro.oa.common.Utility;
import com.quarotro.oa.dialog.ActionSheetDialog;
import com.quarotro.oa.superfragment.CenterBaseFragment;
import com.quarotro.oa.utils.BitmapUtils;
import com.quarotro.oa.utils.CameraUtils;
import com.quarotro.oa.utils.CommonFunction;
import com.quarotro.oa.utils.Constants;
import com.quarotro.oa.utils.RegisterMethod;
import com.quarotro.oa.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileFragment extends CenterBaseFragment {
    private boolean isPrepared;
    private BridgeWebView bridgeWebView;
    String TAG = "MyProfileFragment";
    /**
     * takePhotoAction assigns this before it launches the camera, and onActivityResult reads it
     * when request 101 returns. If getUriForFile throws, it keeps its earlier value, which is null
     * at first.
     */
    private Uri photoURI;
    Context context;

    private static final int READ_STORAGE_CODE = 24;
    /**
     * 23 and 25 are the codes the permissions proxy switches on. The storage request asks for both
     * write and read permission under code 23.
     */
    private static final int WRITE_STORAGE_CODE = 23;
    private static final int CAMERA_CODE = 25;
    /**
     * Only used to build the output path BITMAP_PATH + "compressPic.jpg" that is passed to
     * BitmapUtils.compressImage in sendGalleryPhoto.
     */
    private static final String BITMAP_PATH = "/mnt/sdcard/app/";
    private List<PhotoInfo> mPhotoList;
    private View rootView;
    private FunctionConfig functionConfig;
    private final int REQUEST_CODE_CAMERA = 1000;
    /**
     * Passed to GalleryFinal.openGalleryMuti. The camera path starts its activity with the literal
     * 101 instead.
     */
    private final int REQUEST_CODE_GALLERY = 1001;




    /**
     * Arguments are an empty Bundle, so the fragment carries no state through them.
     */
    public static MyProfileFragment newInstance() {
        Bundle args = new Bundle();
        MyProfileFragment fragment = new MyProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        // mActivity and context have to be set before setWebview, which reads context for
        // Utility.setURL and the SharedPreferences lookup.
        mActivity = getActivity();
        context = getActivity();
        // layouView, used by findViewById below, only exists after inflateLaout.
        inflateLaout(getActivity(),R.layout.fragment_tab_1);
        Head_hide_display(mActivity,false,false,false,true);
        // Index 4 of TAB_TVARRAY supplies this tab's title.
        head_title.setText(Constants.TAB_TVARRAY[4]);
        head_right_btnTow.setBackgroundResource(R.drawable.setting);
        bridgeWebView = (BridgeWebView) layouView.findViewById(R.id.webview);
        setWebview();
        initData();
    }
    private void initData() {

    }

    /**
     * 设置
     */
    @Override
    protected void head_rightBtnTow() {
        // The right header button opens SettingsActivity from the stored context.
        super.head_rightBtnTow();
        Intent intent = new Intent(context,SettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * 设置webview
     */
    void setWebview(){
        bridgeWebView.setDefaultHandler(new DefaultHandler());

        BridgeWebChromeClient mBridgeWebChromeClientConfigure = new BridgeWebChromeClient();
        mBridgeWebChromeClientConfigure.setBridgeWebChromeClient(bridgeWebView);

        mBridgeWebChromeClientConfigure.setTitleHandler(new GetTitleHandler() {

            @Override
            public void handlerTitle(String title) {
                Log.e("handlerTitle+tab1",title);
                super.handlerTitle(title);
            }

            @Override
            public void htmlLoadEnd() {
                Log.e("check","11111");
                super.htmlLoadEnd();
            }
        });

        mBridgeWebChromeClientConfigure.setBridgeWebChromeClient(bridgeWebView);
        bridgeWebView.setdDefaultClientHandler(new DefaultClientHandler() {
            @Override
            public void shouldOverrideUrlLoading(String url) {
                super.shouldOverrideUrlLoading(url);
            }

            @Override
            public void onReceivedError() {
                super.onReceivedError();
                // webviewError switches to the network error layout. Tapping that layout hides it,
                // shows the body again and reloads the same page. The listener is attached again
                // on every error.
                webviewError();
                Log.e("error", "error");
                layout_Network.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layout_Network.setVisibility(View.GONE);
                        layout_body.setVisibility(View.VISIBLE);
                        bridgeWebView.reload();
                    }
                });
            }

        });
        // Runs before loadUrl below, so the handler names are registered before the page starts
        // loading.
        registJS();
        Utility.getSharedPreferences(context, "LoginData");

        Log.e("loadurl", Constants.MY_PROFILE);
        // The page URL goes through Utility.setURL before loading, as in imageRefresh.
        String newURL = new Utility().setURL(Constants.MY_PROFILE,context);
        bridgeWebView.loadUrl(newURL);

    }

    private void registJS() {
        setWebViewRegister(bridgeWebView, "APPShowTotalRows");
        setWebViewRegister(bridgeWebView, "APPAlert");
        setWebViewRegister(bridgeWebView, "APPSelectFlash");
        setWebViewRegister(bridgeWebView, "APPSessionTimeOut");
        setWebViewRegister(bridgeWebView, "APPShowLoadingHUD");
        setWebViewRegister(bridgeWebView, "APPHiddenLoadingHUD");
        setWebViewRegister(bridgeWebView, "APPPushViewDetail");
        setWebViewRegister(bridgeWebView, "APPCameraAction");
        // Sends "starLoad" with an empty data string once the handlers are in place.
        sendWebViewJs(bridgeWebView, "starLoad", "");
    }


    /**
     * 刷新页面
     */
    @Override
    protected void imageRefresh(int channel) {
        // Reloads the same URL that setWebview built, before handing the channel to the base
        // class.
        bridgeWebView.loadUrl(new Utility().setURL(Constants.MY_PROFILE, context));
        super.imageRefresh(channel);
    }


    @Override
    protected void getJsData(String jsName, String data) throws JSONException {
        Log.e("getJsData",data);
        // Every message goes to RegisterMethod.register first. APPCameraAction then also starts a
        // chain: the camera request with code 25 leads to cameraGranted, the storage request with
        // code 23 leads to storageGranted, and that shows the photo dialog.
        RegisterMethod.register(jsName,data,bridgeWebView, mActivity );
        if (jsName.equals("APPCameraAction")){
            Permissions4M.get(this).requestPermissions( Manifest.permission.CAMERA)
                    .requestCodes(CAMERA_CODE)
                    .requestPageType(1)
                    .requestForce(true)
                    .request();
        }

    }


    /**
     * takePhoto CallBack
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("OPEN_CAMERA_CODE","OPEN_CAMERA_CODE,");
        switch (requestCode){
            // 101 matches startActivityForResult in takePhotoAction. A cancelled capture or a null
            // photoURI sends nothing to the page.
            case 101:
                if (resultCode == Activity.RESULT_OK && photoURI != null) {
                    Log.e("OPEN_CAMERA_CODE","OPEN_CAMERA_CODE,");
                    sendData(photoURI);
                }
                break;
        }
    }

    /**
     * Sends the photo to the page's getPicflowler handler as a one-element JSON array of
     * {fileName, file}, the same shape sendGalleryPhoto uses.
     */
    public void sendData(Uri photoURI){
        String js_out = CameraUtils.getCameraIpc(photoURI,context);
        String uri = photoURI.getPath();
        // Takes the text after the last slash, for example "/a/download/IMG1.jpg" gives
        // "IMG1.jpg". With no slash, lastIndexOf returns -1 and the whole path is kept.
        String fileName = uri.substring(uri.lastIndexOf("/")+1, uri.length());
        JSONArray ja = new JSONArray();
        JSONObject jo = new JSONObject();
        try {
            jo.put("fileName",fileName);
            jo.put("file",js_out);
        } catch (JSONException e) {
            // If a put fails, the object is still added and sent with whichever keys were set.
            e.printStackTrace();
        }
        ja.put(jo);
        Log.e("takeResult","16842794------"+uri+"------"+fileName+"=------"+ja.toString());
        // The page's reply is only logged.
        bridgeWebView.callHandler("getPicflowler", ja.toString(), new CallBackFunction() {

            @Override
            public void onCallBack(String data) {
                Log.e("2222", "回传结果："+data);
            }
        });

    }




    /**
     * 检查相机权限
     */
    private boolean setPermissionCamera(int REQ){
        return SelfPermission.insertDummyContactWrapper(getActivity(),Manifest.permission.CAMERA,new String[] { Manifest.permission.CAMERA },REQ);
    }

    /**
     * 初始化GalleryFinal配置
     */
    private void setGalleryFinalConfig(){
        ThemeConfig theme = ThemeConfig.DEFAULT;
        // Selection is limited to one photo, and camera is enabled inside the picker. Editing,
        // rotation and preview are turned off.
        functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setMutiSelectMaxSize(1)
                .setEnableEdit(false)
                .setSelected(mPhotoList)
                .setEnableRotate(false)
                .setEnablePreview(false)
                .build();
        ImageLoader imageloader = new UILImageLoader();
        final CoreConfig coreConfig = new CoreConfig.Builder(context,imageloader, theme)
                .setFunctionConfig(functionConfig)
                .build();
        // Must run before openGalleryMuti; storageGranted calls it just before showMyDialog.
        GalleryFinal.init(coreConfig);
    }


    /**
     * 用相机拍照还是去相册选照片的弹窗
     */
    public void showMyDialog(){
        // The first item calls takePhotoAction. The second opens GalleryFinal with the
        // functionConfig built by setGalleryFinalConfig and reports to mOnHanlderResultCallback.
        new ActionSheetDialog(context)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("用相机拍照", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                takePhotoAction();
                            }
                        })
                .addSheetItem("去相册选择照片", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, functionConfig, mOnHanlderResultCallback);
                            }
                        }).show();
    }

    //相册选择回调
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
                // Logs every path, but only the first entry is sent, which fits the one-photo
                // limit set in setGalleryFinalConfig.
                for (int i=0;i<resultList.size();i++) Log.e("11111",resultList.get(i).getPhotoPath()+"图片地址");
                Uri pickedUri = Uri.parse(resultList.get(0).getPhotoPath());
                sendGalleryPhoto(pickedUri);
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
        }
    };

    /**
     * 相机拍照功能
     */
    protected void takePhotoAction() {
        // Without external storage, no camera intent is launched and the page gets no reply.
        if (DeviceUtils.existSDCard()) {
            String path = Environment.getExternalStorageDirectory().toString()+"/app"+"/download/";
            File downloadDir = new File(path);
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            // The name carries a timestamp to the second. A file already at that path is deleted
            // first, so the camera writes a fresh one.
            File file = new File(downloadDir,"IMG"+ DateUtils.format(new Date(),"yyyyMMddHHmmss")+".jpg");
            if (file.exists()) {
                file.delete();
            }
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                if (Build.VERSION.SDK_INT >= 24) {
                    photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".yourname", file);
                    captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    photoURI = Uri.fromFile(file);
                }
            } catch (Exception e) {
                Log.e("Exception", "回传结果："+e.toString());
            }
            // If the try block threw, this passes photoURI's earlier value, possibly null, and the
            // camera is still started.
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(captureIntent, 101);
        }
    }

    /**
     * 回传响应JS
     * @param pickedUri
     */
    private void sendGalleryPhoto(Uri pickedUri){
        String dataStr = "";
        // The returned path, not the original photo, is what gets decoded below.
        String compressImage = BitmapUtils.compressImage(pickedUri.getPath(), BITMAP_PATH+"compressPic.jpg", 50);
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(compressImage);
            // A failed decode is turned into an IOException so it reaches the same catch. dataStr
            // then stays "", and the page receives an empty "file" value.
            if (bitmap == null) throw new IOException("decode failed: " + compressImage);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            baos.close();
            // NO_WRAP keeps the Base64 on one line, with no newline characters inside the JSON
            // string.
            byte[] data = Base64.encode(baos.toByteArray(), Base64.NO_WRAP);
            dataStr = new String(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String uri = pickedUri.getPath();
        String fileName = uri.substring(uri.lastIndexOf("/")+1, uri.length());
        JSONArray ja = new JSONArray();
        JSONObject jo = new JSONObject();
        try {
            jo.put("fileName",fileName);
            jo.put("file",dataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ja.put(jo);
        Log.e("takeResult","------"+uri+"------"+fileName+"=------"+ja.toString());
        bridgeWebView.callHandler("getPicflowler", ja.toString(), new CallBackFunction() {

            @Override
            public void onCallBack(String data) {
                Log.e("2222", "回传结果："+data);
            }
        });
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permissions4M gets the result before super, so it can dispatch to the annotated methods
        // below through the proxy.
        Permissions4M.onRequestPermissionsResult(this, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionsGranted(CAMERA_CODE)
    public void cameraGranted() {
        // Runs only after camera permission is granted. Write and read storage are requested
        // together under code 23, and a grant leads to storageGranted.
        Permissions4M.get(this)
                .requestPermissions( Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .requestCodes(WRITE_STORAGE_CODE)
                .requestPageType(1)
                .requestForce(true)
                .request();
    }

    @PermissionsDenied(CAMERA_CODE)
    public void cameraDenied() {
        ToastUtil.showMessage(context,"请到设置中心开启相机权限",Toast.LENGTH_SHORT);
    }

    @PermissionsRationale(CAMERA_CODE)
    public void cameraRationale() {
    }

    @PermissionsGranted(WRITE_STORAGE_CODE)
    public void storageGranted() {
        setGalleryFinalConfig();
        // The dialog's gallery option relies on the functionConfig and GalleryFinal setup done in
        // the call above.
        showMyDialog();
    }

    @PermissionsDenied(WRITE_STORAGE_CODE)
    public void storageDenied() {
        ToastUtil.showMessage(context,"请到设置中心开启读取/写入存储权限",Toast.LENGTH_SHORT);
    }

    @PermissionsRationale(WRITE_STORAGE_CODE)
    public void storageRationale() {
        // Shows the same message as storageDenied.
        ToastUtil.showMessage(context,"请到设置中心开启读取/写入存储权限",Toast.LENGTH_SHORT);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any progress dialog left open, such as one a loading HUD call from the page may
        // have shown, when the fragment leaves the foreground.
        CommonFunction.closeProgressDiallog();
    }
}
