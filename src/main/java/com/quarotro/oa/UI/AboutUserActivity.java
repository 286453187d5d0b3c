/*
 * Shows an about screen: a title bar reading 关于我们 with a back arrow that finishes the activity,
 * the app's label and version name, and a row that opens PrivatePlocyActivity. onCreate sets the
 * layout, passes this activity to MyAppLication, then initView wires the views, using
 * getVersionName to read the version from the package manager.
 */
package com.quarotro.oa.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotro.oa.R;
import com.quarotro.oa.common.MyAppLication;

/**
 * 关于我们: 应用名称, 版本号, 以及 "使用条款和隐私政策" 入口.
 */
public class AboutUserActivity extends Activity {

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_user);
        context = this;
        // Passes this activity under the name "AboutUserActivity" to the application object before
        // any view is set up.
        MyAppLication.getInstance().addActivity((Activity) context, "AboutUserActivity");
        initView();
    }

    private void initView() {
        TextView textView_center = (TextView) findViewById(R.id.textView_center);
        textView_center.setText("关于我们");
        ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
        btn_left.setVisibility(View.VISIBLE);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        TextView tvAppName = (TextView) findViewById(R.id.about_tv_app_name);
        // The label comes from the application info, so it shows the app's own name rather than a
        // string kept in this layout.
        tvAppName.setText(getApplicationInfo().loadLabel(getPackageManager()));
        TextView tvVersion = (TextView) findViewById(R.id.about_tv_version);
        // With version name 1.2.0 the text reads 版本号：V1.2.0; if the lookup fails, getVersionName
        // returns "" and the text ends at V.
        tvVersion.setText("版本号：V" + getVersionName());

        LinearLayout layoutPrivate = (LinearLayout) findViewById(R.id.about_layout_private);
        layoutPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PrivatePlocyActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 当前应用的版本名称
     */
    private String getVersionName() {
        try {
            // Flag 0 asks for no extra package data, because only versionName is read.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
