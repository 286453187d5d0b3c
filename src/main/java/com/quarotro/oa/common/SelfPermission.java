/*
 * Wraps the Android 6.0 runtime-permission check in a boolean. It returns true when the permission
 * is already granted or the device runs below API 23. It returns false once a request for the
 * permission array has started. The overloads differ only in how the request is made: with an
 * optional explaining dialog first, with a fixed request code, or with the caller's code. The
 * grant or denial arrives later in the activity's permission-result callback under that code.
 */
package com.quarotro.oa.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.quarotro.oa.dialog.MyAlertDialog;

@TargetApi(23)
public class SelfPermission {
	public final static int CAMERA_REQ_PERMISSIONS=124;
	public final static int IDCAMERA_REQ_PERMISSIONS=125;

	/**
	 * The first two overloads use this request code, so the activity's result callback can
	 * recognize their replies.
	 */
	public final static int REQUEST_CODE_ASK_PERMISSIONS = 123;

	/***
	 * 处理6.0动态权限申请
	 * @param context
	 * @param readWriteContactsPermission 权限
	 * @param permission
	 * @param describe 提示信息
	 * @return
	 */
	@SuppressLint("NewApi")
	@TargetApi(23)
	public static boolean insertDummyContactWrapper(final Activity context,
													String readWriteContactsPermission ,final String[] permission,String describe) {
		boolean isHasPermission=true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Only this single permission is checked, while the whole permission array is what
			// gets requested.
			int hasWriteContactsPermission = context.checkSelfPermission(readWriteContactsPermission );
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                // When no rationale is due, as on a first request, a dialog explains the need and
                // its button starts the request; otherwise the request starts at once. Either way
                // false comes back before the user answers.
                if (!context.shouldShowRequestPermissionRationale(readWriteContactsPermission)) {
                    showMessageOKCancel(context,describe,new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                context.requestPermissions(permission,REQUEST_CODE_ASK_PERMISSIONS);
                            }
                    });
                    return false;
                }
                context.requestPermissions( permission,REQUEST_CODE_ASK_PERMISSIONS);
                return false;
            }
        }else {
			return isHasPermission;
		}
		return isHasPermission;

    }

	/***
	 * 处理6.0动态权限申请
	 * @param context
	 * @param readWriteContactsPermission 权限
	 * @param permission
	 * @return
	 */
	@SuppressLint("NewApi")
	public static boolean insertDummyContactWrapper(final Activity context,
													String readWriteContactsPermission ,final String[] permission) {
		boolean isHasPermission=true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasWriteContactsPermission = context.checkSelfPermission(readWriteContactsPermission );
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                context.requestPermissions( permission,REQUEST_CODE_ASK_PERMISSIONS);
                return false;
            }
        }else {
			return isHasPermission;
		}
		return isHasPermission;
    }

	/***
	 * 处理6.0动态权限申请
	 * @param context
	 * @param readWriteContactsPermission 权限
	 * @param permission
	 * @param requestcode 请求码
	 * @return
	 */
	@SuppressLint("NewApi")
	public static boolean insertDummyContactWrapper(final Activity context,
													String readWriteContactsPermission ,final String[] permission,int requestcode) {
		boolean isHasPermission=true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasWriteContactsPermission = context.checkSelfPermission(readWriteContactsPermission );
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                context.requestPermissions( permission,requestcode);
                return false;
            }
        }else {
			return isHasPermission;
		}
		return isHasPermission;
    }

	public static void showMessageOKCancel(Activity context,String describe,View.OnClickListener click) {
		// The dialog cannot be dismissed by back or an outside touch, and its only button, set as
		// the negative one, runs the given listener.
		new MyAlertDialog(context).builder().setCancelable(false).setTitle("提示").setMsg(describe).setNegativeButton("允许", click).show();
    }

}
