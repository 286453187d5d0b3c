/*
 * Shows a link card: a caption from fr_url, then the configured "url" underlined on one line. A
 * tap normalises the URL and opens it with an ACTION_VIEW intent. If no activity can be started, a
 * connection-failed message appears instead. A URL that starts with "/" is resolved against the
 * protocol, host and port of the base server URL.
 */
package com.fr.android.bi.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.bi.R;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class BIWebWidget extends BIBaseWidget {

    private String url;
    private TextView textView;
    private TextView urlView;

    public BIWebWidget(Context context, JSONObject widgetOptions, String sessionID, int entryInfoID, int showWidth, int showHeight, boolean appRelayout) {
        super(context, widgetOptions, sessionID, entryInfoID, showWidth, showHeight, appRelayout);
    }

    @Override
    protected void initData() {
        JSONObject json = getWidgetOptions();
        url = json.optString("url");
    }

    @NonNull
    @Override
    protected View createRenderer() {
        int padding = IFHelper.dip2px(getContext(), 5);
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(padding, padding, padding, padding);
        // The card height is fixed at 92.4 dp, whatever showHeight is.
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(getContext(), 92.4f)));
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is normalised at click time, so the base server URL is read when the tap
                // happens.
                Uri uri = Uri.parse(safetyUrl(url));
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    IFUIMessager.operation(getContext(), getResources().getString(R.string.fr_connection_failed), null);
                }
            }
        });

        textView = new TextView(getContext());
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setMaxLines(3);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(IFResourceUtil.getStringById(R.string.fr_url));

        urlView = new TextView(getContext());
        urlView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        urlView.setSingleLine();
        urlView.setEllipsize(TextUtils.TruncateAt.END);
        urlView.setText(url);
        urlView.getPaint().setUnderlineText(true);

        container.addView(textView);
        container.addView(urlView);

        return container;
    }

    private String safetyUrl(String url1) {
        String temp = url1;
        if (!IFStringUtils.isEmpty(temp)) {
            if (temp.startsWith("/")) {
                temp = getHost() + temp;
            } else if (!(temp.startsWith("http://")) && !(temp.startsWith("https://"))) {
                temp = "http://" + temp;
            }
        }
        return temp;
    }

    /**
     * Drops the path from the base server URL and keeps the protocol, the host and any explicit
     * port. If the base URL is malformed, the error is logged and the base string is returned as
     * it is.
     */
    private String getHost() {
        String baseUrl = IFBaseFSConfig.getBaseServerURL();
        try {
            URL url = new URL(baseUrl);
            baseUrl = url.getProtocol() + "://" + url.getHost();
            // getPort() is -1 when the URL has no explicit port
            if (url.getPort() != -1) {
                baseUrl = baseUrl + ":" + url.getPort();
            }
        } catch (MalformedURLException e) {
            IFLogger.error("error get host");
        }
        return baseUrl;
    }


    @Override
    public void refreshData() {

    }
}
