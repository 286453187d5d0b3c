/*
 * Keeps one loading dialog in a static field so any caller can show it and later close it.
 * creatDialog builds and shows a new centered dialog with no background dim, but only when none is
 * showing, so repeat calls don't stack. closeLoadingDiallog dismisses it, clears the field, and
 * prints any exception instead of throwing it.
 */
package com.quarotro.oa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.quarotro.oa.R;

/**
 * 加载进度对话框
 */
public class LoadingDialog {
	private static Dialog loadingDialog;
	/**
	 * 创建dialog
	 * @param mycontext
	 */
	public static void creatDialog(Context mycontext){
		if (loadingDialog == null||!loadingDialog.isShowing()) {
			loadingDialog = new Dialog(mycontext, R.style.Custom_Progress);
			loadingDialog.setContentView(R.layout.progress_custom2);
	        loadingDialog.getWindow().getAttributes().gravity= Gravity.CENTER;  
	        WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
	        lp.dimAmount=0.0f;
	        loadingDialog.getWindow().setAttributes(lp);
	        loadingDialog.show();
		}
		
	}
	
	
	/**
	 * 关闭显示的dialog
	 */
	public static void closeLoadingDiallog() {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
		    e.printStackTrace();		    
		}
	}
}
