/*
 * Shows the user's day count from the int extra "day" (or a generic welcome when it is 0 or
 * missing), then after WELCOME_DELAY milliseconds opens MainActivity and finishes itself;
 * onDestroy cancels the pending switch.
 */
package com.quarotro.oa.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import com.quarotro.oa.R;
import com.quarotro.oa.newtab.MainActivity;

/**
 * 登录成功后的欢迎页: 显示入职天数 (NewLoginActivity 传入的 int "day"), 稍后进入主页.
 */
public class WelcomeActivity extends Activity {

    /** 欢迎页停留时间 (毫秒) */
    private static final long WELCOME_DELAY = 1500;

    /**
     * Kept so the Runnable can build its Intent, since inside the anonymous class "this" is the
     * Runnable, not the activity.
     */
    private Context context;
    private Handler handler = new Handler();

    private Runnable toMainTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread through handler; finish() drops the welcome page from the
            // back stack.
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        context = this;

        // A missing extra gives 0, which takes the generic text branch.
        int day = getIntent().getIntExtra("day", 0);
        TextView tvDay = (TextView) findViewById(R.id.welcome_tv_day);
        if (day > 0) {
            tvDay.setText("今天是您入职的第" + day + "天");
        } else {
            tvDay.setText("欢迎您的加入");
        }

        handler.postDelayed(toMainTask, WELCOME_DELAY);
    }

    @Override
    protected void onDestroy() {
        // 提前离开 (如按返回键) 时不再打开主页
        handler.removeCallbacks(toMainTask);
        super.onDestroy();
    }
}
