/*
 * Shows one file in a WebView. onCreate reads four string extras from the launching Intent and
 * calls init, which titles the screen with the last segment of filePath. init then builds a
 * FileReader on a worker thread. That thread hands the outcome to mHandler on the main thread:
 * message 1 when returnPath is "1", message 0 otherwise. fReader is shared between the two, and it
 * is assigned before either message is sent, so the handler always sees it set. On message 0, type
 * "1" loads returnPath as a URL, and any other type shows the url extra as escaped plain text.
 */
package com.quarotro.oa.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarotro.oa.R;
import com.quarotro.oa.common.Encoding;
import com.quarotro.oa.common.FileReader;
import com.quarotro.oa.common.MyAppLication;

/**
 * 查看文件
 */
public class ReadFileActivity extends Activity {

    private String descPath;
    private String filePath;
    private String type;
    private String url;
    private ImageView btn_left;
    private TextView titleText;
    private WebView readFileWV;

    private FileReader fReader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_file_activity);
        MyAppLication.getInstance().addActivity(this, "ReadFileActivity");

        Intent intent = getIntent();
        descPath = intent.getStringExtra("descPath");
        filePath = intent.getStringExtra("filePath");
        type = intent.getStringExtra("type");
        url = intent.getStringExtra("url");
        Log.e("openFile", descPath + "==" + filePath + "==" + type + "==" + url);
        init();
    }

    private void init() {

        titleText = (TextView) findViewById(R.id.textView_center);
        // Keeps the text after the last slash, e.g. "/sdcard/docs/a.txt" gives "a.txt". A path
        // with no slash gives lastIndexOf -1 and so the whole string. filePath must not be null
        // here.
        titleText.setText(filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length()));
        btn_left = (ImageView) findViewById(R.id.btn_left);
        btn_left.setVisibility(View.VISIBLE);
        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        readFileWV = (WebView) findViewById(R.id.readFileWV);
        readFileWV.getSettings().setBuiltInZoomControls(true);   //设置支持变倍、缩放
        readFileWV.getSettings().setUseWideViewPort(true);
        readFileWV.getSettings().setSupportZoom(true);

        // Builds the FileReader off the main thread and reports back only through mHandler
        // messages, because the views may be touched only on the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                fReader = new FileReader(filePath, ReadFileActivity.this);
                // A returnPath of "1" means the file cannot be shown; the thread returns early so
                // message 0 is never sent.
                if ("1".equals(fReader.returnPath)) {
                    mHandler.sendEmptyMessage(1);
                    return;
                }

                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    readFileWV.getSettings().setDefaultTextEncodingName(Encoding.getCharset(filePath)); //按文件编码设置默认编码,避免中文乱码
                    if ("1".equals(type)) {
                        try {
                            readFileWV.loadUrl(fReader.returnPath);
                        } catch (Exception e) {
                            Toast.makeText(ReadFileActivity.this, "文件打开失败,请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Escapes the text before turning newlines into <br>, so the added tags
                        // stay live while any markup in the text shows literally, e.g. "a<b\nc"
                        // becomes "a&lt;b<br>c".
                        String data = TextUtils.htmlEncode(url).replaceAll("\n", "<br>");
                        readFileWV.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                    }
                    break;
                case 1:
                    Toast.makeText(ReadFileActivity.this, "无法打开此类文件", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
}
