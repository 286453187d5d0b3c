package com.fr.android.parameter.widgetattach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fr.android.platform.common.qrscan.IFScanCodeActivity;
import com.fr.android.utils.IFBroadCastManager;

/**
 * The scan icon's click of a scan parameter (IFFormParaScanAttacher4Pad.setClicklistener): opens
 * the scan screen and puts the text it decodes into the attacher as its value.
 */
public class IFFormParaScanClickListener implements View.OnClickListener {

	private static final String ACTION_PREFIX = "fr_scan_result";

	private final IFFormParaWidgetAttacher attacher;

	private BroadcastReceiver receiver;

	public IFFormParaScanClickListener(IFFormParaWidgetAttacher attacher) {
		this.attacher = attacher;
	}

	/**
	 * The decoded text, after it is in the attacher: the owner of the attacher takes it as its value.
	 */
	protected void onScanned(String text) {
	}

	@Override
	public void onClick(View v) {
		final Context context = v.getContext();
		if (receiver != null) {
			IFBroadCastManager.unregister(context, receiver);
			receiver = null;
		}
		String action = ACTION_PREFIX + toString();
		// One answer per scan: the receiver frees itself once the text is in, or at the next click.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				IFBroadCastManager.unregister(context, this);
				receiver = null;
				String result = intent.getStringExtra(IFScanCodeActivity.RESULT);
				if (result != null) {
					attacher.setValue(result);
					onScanned(result);
				}
			}
		};
		IFBroadCastManager.register(context, action, receiver);
		Intent intent = new Intent(context, IFScanCodeActivity.class);
		intent.putExtra(IFScanCodeActivity.EXTRA_RESULT_ACTION, action);
		context.startActivity(intent);
	}
}
