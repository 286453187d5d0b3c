/*
 * Runs a three-page introduction in a ViewPager built from PAGE_TITLES and PAGE_TEXTS, with a page
 * counter and two exits that both lead to NewLoginActivity. initView attaches the adapter and a
 * page listener, then calls showPageState(0) itself. Skip shows on every page but the last, where
 * the start button takes its place. Either click runs toLoginActivity, and the isLeaving flag lets
 * it act only once.
 */
package com.quarotro.oa.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quarotro.oa.R;

/**
 * 首次使用的引导页: 几页功能介绍, 最后一页 "立即体验" (或随时 "跳过") 进入登录页.
 * Loding_Activity 在 GUIDE_INDEX 不为 "2" 时打开本页, GUIDE_INDEX 由 NewLoginActivity 写入.
 */
public class GuideActivity extends Activity {

    /**
     * The number and order of pages come from this array; PAGE_TEXTS needs the same length and
     * order, because the adapter reads both at the same position.
     */
    private static final String[] PAGE_TITLES = {"待办审批", "通讯录", "移动办公"};
    private static final String[] PAGE_TEXTS = {
            "待办、已办事项一目了然\n随时随地处理审批",
            "同事联系方式一查即得\n一键拨打电话、发送邮件",
            "出门在外随时随地办公\n上班So Easy！"};

    private Context context;
    private ViewPager viewPager;
    private TextView tvIndicator;
    private TextView tvSkip;
    private Button btnStart;
    /**
     * Set on the first exit, so a second tap on skip or start does not open the login screen
     * twice.
     */
    private boolean isLeaving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide);
        context = this;
        initView();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.guide_view_pager);
        tvIndicator = (TextView) findViewById(R.id.guide_tv_indicator);
        tvSkip = (TextView) findViewById(R.id.guide_tv_skip);
        btnStart = (Button) findViewById(R.id.guide_btn_start);

        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageState(position);
            }
        });
        // onPageSelected does not fire for the page shown at start, so the first state is set
        // directly.
        showPageState(0);

        View.OnClickListener toLogin = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLoginActivity();
            }
        };
        tvSkip.setOnClickListener(toLogin);
        btnStart.setOnClickListener(toLogin);
    }

    /**
     * 页码, 以及只在最后一页显示 "立即体验"
     */
    private void showPageState(int position) {
        // Position is zero-based: position 0 of three pages shows 1/3.
        tvIndicator.setText((position + 1) + "/" + PAGE_TITLES.length);
        // With three titles, only position 2 counts as last.
        boolean isLast = position == PAGE_TITLES.length - 1;
        // INVISIBLE keeps the button's space while it is hidden, whereas skip uses GONE and gives
        // up its space on the last page.
        btnStart.setVisibility(isLast ? View.VISIBLE : View.INVISIBLE);
        tvSkip.setVisibility(isLast ? View.GONE : View.VISIBLE);
    }

    private void toLoginActivity() {
        if (isLeaving) {
            return;
        }
        isLeaving = true;
        Intent intent = new Intent(context, NewLoginActivity.class);
        // Calling finish after startActivity takes the guide off the back stack, so back from the
        // login screen does not return here.
        startActivity(intent);
        finish();
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGE_TITLES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated with the container's layout params but not attached to it
            // (false); instantiateItem has to add it itself, which it does just below.
            View page = LayoutInflater.from(context).inflate(R.layout.item_guide_page, container, false);
            ((TextView) page.findViewById(R.id.guide_page_title)).setText(PAGE_TITLES[position]);
            ((TextView) page.findViewById(R.id.guide_page_text)).setText(PAGE_TEXTS[position]);
            container.addView(page);
            // The page view itself serves as the key object, which is why isViewFromObject
            // compares by identity and destroyItem casts it back to a View.
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
