/*
 * Shows the bundled "about.html" asset in a BridgeWebView under a titled bar whose visible back
 * arrow finishes the activity; the activity registers itself with the application's activity list
 * on creation.
 */
package com.quarotro.oa.UI;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.view.BridgeWebView;
import com.quarotro.oa.R;
import com.quarotro.oa.common.MyAppLication;

public class PrivatePlocyActivity extends Activity {
    private BridgeWebView bridgeWebView;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private);
        context = this;
        MyAppLication.getInstance().addActivity((Activity) context, "PrivatePlocyActivity");
        initView();
    }

    private void initView(){
        bridgeWebView = findViewById(R.id.bridgeWebView);
        TextView textView_center = findViewById(R.id.textView_center);
        textView_center.setText("使用条款和隐私政策");
        ImageView btn_left = findViewById(R.id.btn_left);
        btn_left.setVisibility(View.VISIBLE);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PrivatePlocyActivity.this.finish();
            }
        });
        // The page is read from the app's assets folder, so it loads without a network request.
        bridgeWebView.loadUrl("file:///android_asset/" + "about.html");
    }
}
