package com.quarotro.oa.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.quarotro.oa.utils.CameraUtils;
import com.quarotro.oa.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 拍照/相册选图的结果
 */
public class Camera {

    /** 拍照 */
    public static final int REQUEST_CAMERA = 101;
    /** 相册 */
    public static final int REQUEST_ALBUM = 102;

    private final Activity activity;

    public Camera(Activity activity) {
        this.activity = activity;
    }

    /**
     * The picture of a camera (101) or album (102) result as Base64 JPEG text; "" when there is
     * none. A picked picture comes in the result's data; a camera shot is at Constants.imageUri or
     * Constants.mCameraPhotoPath (where it was asked to be written), or is the small picture the
     * camera returns in the "data" extra.
     */
    public String getCameraIpc(int requestCode, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null && requestCode == REQUEST_CAMERA) {
            if (Constants.imageUri != null) {
                uri = Constants.imageUri;
            } else if (Constants.mCameraPhotoPath != null) {
                uri = Uri.parse(Constants.mCameraPhotoPath);
                if (uri.getScheme() == null) {
                    uri = Uri.fromFile(new File(Constants.mCameraPhotoPath));
                }
            }
        }
        if (uri != null) {
            String picture = CameraUtils.getCameraIpc(uri, activity);
            if (!picture.isEmpty()) {
                return picture;
            }
        }
        Bundle extras = data == null ? null : data.getExtras();
        Object thumbnail = extras == null ? null : extras.get("data");
        if (thumbnail instanceof Bitmap) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 80, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
        return "";
    }
}
