/*
 * Drives the 我 tab of MainActivity to change the avatar. The page's APPCameraAction call opens an
 * action sheet, and either the camera or the GalleryFinal gallery supplies a picture. The picture
 * comes back to the page as a getPicflowler bridge message holding the file name and the Base64
 * file content. The camera test writes a real 2000x1000 JPEG where the capture intent asks and
 * checks that it arrives 1000 wide. The gallery test picks an undecodable file and expects empty
 * content. The header's settings button must start SettingsActivity.
 */
package com.quarotro.oa.newtab;

import static com.quarotro.oa.OaTestSupport.lastPageMessage;
import static com.quarotro.oa.OaTestSupport.login;
import static com.quarotro.oa.OaTestSupport.openPage;
import static com.quarotro.oa.OaTestSupport.pageCall;
import static com.quarotro.oa.OaTestSupport.screenText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quarotro.oa.OaTestSupport;
import com.quarotro.oa.R;
import com.quarotro.oa.UI.SettingsActivity;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/**
 * Native graphics mode makes Bitmap encoding and decoding work on real pixels, which the width
 * check after compression depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyProfileFragmentTest {

    private StubServer server;

    /**
     * A fresh server per test, stopped in stopServer even if the test fails.
     */
    @Before
    public void startServer() {
        server = OaTestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in with storage and camera granted and opens the 我 tab's page. */
    private static Fragment openProfile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        login(app, "zhangsan", "123456");
        // Mounted external storage lets the photo and gallery files under
        // getExternalStorageDirectory be written and read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Camera and both storage permissions are granted before MainActivity is built, so any
        // permission check the avatar flow makes finds them held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.tab(main.findViewById(R.id.bottom_navigation_bar), "我");
        // Index 4 of the fragment list is the 我 tab, as the five-tab order in MainActivityTest
        // shows.
        Fragment me = main.getSupportFragmentManager().getFragments().get(4);
        // Returns with the profile page opened, which the tests' pageCall and lastPageMessage act
        // on.
        openPage(MainActivityTest.webView(me));
        return me;
    }

    @Test
    public void cameraPhotoGoesToThePageCompressedAndSettingsOpen() throws Exception {
        Fragment me = openProfile();
        MainActivity main = (MainActivity) me.getActivity();
        WebView page = MainActivityTest.webView(me);

        // 更换头像 → camera or gallery → the camera.
        pageCall(page, "APPCameraAction", "");
        // The action sheet lists the camera at row 0 and the gallery at row 1; each test clicks
        // one of them.
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_items);
        assertEquals("用相机拍照\n去相册选择照片\n", screenText(rows));
        rows.getChildAt(0).performClick();
        // The capture is started for a result, so its intent can later be matched back in
        // receiveResult.
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        // The camera writes a 2000x1000 photo where it was asked to.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test takes the file name from EXTRA_OUTPUT's last path segment and writes under
        // /app/download on external storage. It therefore expects the app to have asked for a file
        // there.
        File photo = new File(Environment.getExternalStorageDirectory() + "/app/download", output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The photo is written at quality 100 and its full 2000x1000 size, so a narrower width
            // seen later comes from the app.
            Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Passing the capture intent back matches the pending request. The data is null because
        // the camera wrote straight to EXTRA_OUTPUT.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        // The last bridge message to the page; its data is a JSON array whose first object has
        // fileName and file.
        JSONObject message = lastPageMessage(page);
        assertEquals("getPicflowler", message.getString("handlerName"));
        JSONObject sent = new JSONArray(message.getString("data")).getJSONObject(0);
        assertEquals(photo.getName(), sent.getString("fileName"));
        byte[] jpeg = Base64.decode(sent.getString("file"), Base64.DEFAULT);
        // A 2000-wide photo arrives 1000 wide, half its width; the height is not checked.
        assertEquals(1000, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        // The header's settings button.
        me.getView().findViewById(R.id.head_right_btnTow).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGalleryPickThatDoesNotDecodeReachesThePageEmpty() throws Exception {
        WebView page = MainActivityTest.webView(openProfile());

        // 更换头像 → the gallery, where the picked file is no picture this device decodes.
        File picked = new File(Environment.getExternalStorageDirectory(), "IMG_0001.jpg");
        // Plain text bytes under a .jpg name, so decoding the picked file fails.
        Files.write(picked.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        PhotoInfo photo = new PhotoInfo();
        photo.setPhotoPath(picked.getPath());
        // Queues the pick that GalleryFinal returns next, before the action sheet opens, so the
        // gallery row gets this single photo.
        GalleryFinal.setNextResult(Collections.singletonList(photo));
        pageCall(page, "APPCameraAction", "");
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_items)).getChildAt(1).performClick();

        // The undecodable pick still sends a message, with the name taken from the path and an
        // empty file string rather than an error.
        JSONObject message = lastPageMessage(page);
        assertEquals("getPicflowler", message.getString("handlerName"));
        JSONObject sent = new JSONArray(message.getString("data")).getJSONObject(0);
        assertEquals("IMG_0001.jpg", sent.getString("fileName"));
        assertEquals("", sent.getString("file"));
    }
}
