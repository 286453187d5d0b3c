/*
 * Test tab that inflates the activity_test layout, sets the first tab title and loads a fixed
 * external web page into an X5ObserWebView, with no bridge handlers, push handling or refresh
 * receiver.
 */
package com.quarotro.oa.newtab;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.quarotro.oa.R;
import com.quarotro.oa.View.X5ObserWebView;
import com.quarotro.oa.superfragment.CenterBaseFragment;
import com.quarotro.oa.utils.Constants;

public class NewTaskFragment3333 extends CenterBaseFragment {
    static Context context;
    private View rootView;
    String TAG = "NewTaskFragment";

    private X5ObserWebView bridgeWebView;
    //推送ID
    private static String pushId ;
    protected boolean isCreate = false;
    private boolean isPrepared;

    public static NewTaskFragment3333 newInstance() {
        Bundle args = new Bundle();
        NewTaskFragment3333 fragment = new NewTaskFragment3333();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        mActivity = getActivity();
        // The static context holds the application context, not the activity, and is shared by
        // every instance.
        context = getActivity().getApplicationContext();
        inflateLaout(getActivity(), R.layout.activity_test);
        Head_hide_display(mActivity, false, false, false, false);
        head_title.setText(Constants.TAB_TVARRAY[0]);
        bridgeWebView = (X5ObserWebView) layouView.findViewById(R.id.webview);
        // The URL is fixed here, not built through Utility.setURL like the other tabs.
        bridgeWebView.loadUrl("http://www.sina.com.cn/");


    }




}
