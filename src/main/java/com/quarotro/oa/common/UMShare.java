/*
 * Opens the Umeng share panel for a web link with title, description and thumbnail, offering three
 * WeChat targets, and reports the outcome with a toast. The constructor's context builds the
 * thumbnail and shows the toasts, while the activity passed to showShare hosts the panel.
 */
package com.quarotro.oa.common;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 友盟分享
 */
public class UMShare {
	Context context;
	Activity activity;

	public UMShare(Context context,Activity activity) {
		this.context = context;
		this.activity=activity;
	}

	public void showShare(Activity activity,String title,String shareText,String shareUrl,String imagurl) {
		UMImage thumb = new UMImage(context, imagurl);
		UMWeb web = new UMWeb(shareUrl);
		web.setTitle(title);
		web.setThumb(thumb);
		web.setDescription(shareText);
		new ShareAction(activity).withMedia(web)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE)
				.setCallback(umShareListener).open();
	}


	/**
	 * One listener is used for every share; each toast shows the platform followed by a success,
	 * failure or cancel message, and the start event does nothing.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
			//分享开始的回调
		}
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(context, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(context, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(context, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};
}
