/*
 * Shows one server-stored image, sized by the "size" option, with an optional link strip over its
 * bottom edge. initData reads href, size and src and requests the image bytes. The callback
 * decodes them, records the pixel size, lays out the view for the chosen mode and then sets the
 * bitmap, so it relies on the image view made in createRenderer. Tapping the image caches the
 * bitmap to a file and opens a full-screen viewer; tapping the link opens it in a browser.
 */
package com.fr.android.bi.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.platform.data.IFLoginInfo;
import com.fr.android.platform.utils.IFUrlHelper;
import com.fr.android.platform.utils.http.Callback;
import com.fr.android.platform.utils.http.IFNetworkHelper;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.utils.IFFileDealer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BIImageWidget extends BIBaseWidget{

    public final static int URL_HEIGHT = 30;

    private String src;
    private String url;
    private ImageView imageView;
    private Bitmap bitmap;

    private String size;

    private int imgWidth;
    private int imgHeight;

    /**
     * Height bounds in dip. min is max*140/350 in integer arithmetic, so 350 gives 140 and 300
     * gives 120.
     */
    private int maxHeight;
    private int minHeight;
    
    private TextView urlView;

    public BIImageWidget(Context context, JSONObject widgetModel, String sessionID, int entryInfoID, int showWidth, int showHeight, boolean needLogin) {
        super(context, widgetModel, sessionID, entryInfoID, showWidth, showHeight, needLogin);
        
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
        // Landscape takes the limit from the shown height converted to dip; portrait uses a fixed
        // 350 dip.
        if (IFDeviceUtils.isLandScape(context)) {
            this.showWidth = showWidth;
            maxHeight = IFHelper.px2dip(context, showHeight);
            minHeight = maxHeight * 140 / 350;
        } else {
            maxHeight = 350;
            minHeight = maxHeight * 140 / 350;
        }
    }

    @Override
    protected void initData() {
        JSONObject widgetModel = getWidgetOptions();
        if(widgetModel != null) {
            url = widgetModel.optString("href");
            // size must be original, equal or widget_size in any letter case, because setImageSize
            // looks it up with ImageSize.valueOf on the upper-cased text, which throws for
            // anything else.
            size = widgetModel.optString("size", "original");
            src = widgetModel.optString("src");
            doLoadImage(src);
        }
    }

    @Override
    @NonNull
    protected View createRenderer() {
        FrameLayout layout = new FrameLayout(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(lp);
        
        imageView = new ImageView(getContext());
        // If a bitmap is already decoded, it is applied here.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // toString() here is the listener's own, joined with the widget name. The file is
                // written only when it is not readable, so later taps reuse it.
                String name = toString() + getWidgetName();
                File imageFile = IFFileDealer.getViewImage(getContext(), name);
                if (!imageFile.canRead()) {
                    IFFileDealer.createViewImage(getContext(), bitmap, name);
                }
                Intent intent = new Intent();
                intent.setClass(getContext(), BIViewImageActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("url", url);
                getContext().startActivity(intent);
            }
        });
        layout.addView(imageView);
        
        // 加入url
        if (IFStringUtils.isNotEmpty(url)) {
        	LinearLayout urlPanel = new LinearLayout(getContext());
            ViewGroup.LayoutParams fllp = new ViewGroup.LayoutParams(
            		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        	urlPanel.setLayoutParams(fllp);
        	urlPanel.setGravity(Gravity.BOTTOM);
        	
        	urlView = new TextView(getContext());
        	ViewGroup.LayoutParams lp1 = 
        			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
        					IFHelper.dip2px(getContext(), 60));
        	urlView.setLayoutParams(lp1);
        	// White, single-line, underlined text on a semi-transparent black background, cut with
        	// an ellipsis at the end.
        	urlView.setBackgroundColor(Color.parseColor("#55000000"));
        	urlView.setTextColor(Color.WHITE);
        	urlView.setPadding(IFHelper.dip2px(getContext(), 5), 0, IFHelper.dip2px(getContext(), 5), 0);
        	urlView.setText(url);
        	urlView.setSingleLine(); 
        	TextPaint paint = urlView.getPaint();
        	paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        	urlView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        	urlView.setEllipsize(TextUtils.TruncateAt.END);
        	
        	urlView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The href is expanded by IFUrlHelper.getFullUrl and handed to any activity
					// that views that URI.
					Uri uri = Uri.parse(IFUrlHelper.getFullUrl(url));
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			});
        	
        	urlPanel.addView(urlView);
        	layout.addView(urlPanel);
        }
        
        return layout;
    }

    private void setImageSize() {
        ImageSize imgSize = ImageSize.valueOf(size.toUpperCase());
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        switch (imgSize) {
            // On a pad the image keeps its pixel size with MATRIX, so it is drawn unscaled from
            // the top-left.
            case ORIGINAL:
                if (IFDeviceUtils.isPad()) {
                    lp.width = imgWidth;
                    lp.height = imgHeight;
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                } else {
                    // Phone images shorter than minHeight dip are stretched to full width by
                    // minHeight, and a top margin of (max-min)/2 dip centres them in the max band;
                    // with 350 and 140 the margin is 105 dip.
                    if( IFHelper.px2dip(getContext(), imgHeight) < minHeight ) {
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.height = IFHelper.dip2px(getContext(), minHeight);
                        // 填充方式
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        // The copy is made after width and height are set, so the new frame params
                        // keep them along with the margin.
                        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(imageView.getLayoutParams());
                        flp.setMargins(0, IFHelper.dip2px(getContext(), (maxHeight-minHeight) / 2),0,0);
                        imageView.setLayoutParams(flp);
                    } else if(IFHelper.px2dip(getContext(), imgHeight) > maxHeight || imgWidth > IFDeviceUtils.getScreenWidth(getContext())) {
                        lp.width = imgWidth;
                        lp.height = imgHeight;
                        imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    } else {
                        // Anything else gets a full-width box, maxHeight tall, with the image
                        // centred unscaled.
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.height = IFHelper.dip2px(getContext(), maxHeight);
                        // 填充方式
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                    }
                }

                break;
            case EQUAL:
                // scale is height over width. height is the dip height the image would have across
                // the screen width, less 10.
                float scale = (float) imgHeight / imgWidth; //height/width
                float height = IFHelper.px2dip(getContext(), IFDeviceUtils.getScreenWidth(getContext()) * scale) - 10;
                //不能超过父控件
                int width = IFDeviceUtils.isLandScape(getContext()) ? showWidth : IFDeviceUtils.getScreenWidth(getContext());
                // Each branch clamps the height to minHeight..maxHeight, turns it into a pixel
                // width by dividing by scale, caps that width, and derives the height from it, so
                // the aspect ratio holds. For example, a 2:1 image (scale 0.5) clamped to 140 dip
                // gets width dip2px(280), capped, with a height of half that.
                if(height < minHeight) {
                    int tempWidth = IFHelper.dip2px(getContext(), minHeight / scale);
                    width = tempWidth > width ? width : tempWidth;
                    lp.width = width;
                    lp.height = (int)(width * scale);
                } else if(height > maxHeight) {
                    int tempWidth = IFHelper.dip2px(getContext(), maxHeight / scale);
                    width = tempWidth > width ? width : tempWidth;
                    lp.width = width;
                    lp.height = (int)(width * scale);
                } else {
                    int tempWidth = IFHelper.dip2px(getContext(), height / scale);
                    width = tempWidth > width ? width : tempWidth;
                    lp.width = width;
                    lp.height = (int)(width * scale);
                }
                // 填充方式
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The bitmap itself is rescaled to the computed size, because the params set below
                // replace lp with match-parent ones. setupImage shows this rescaled bitmap since
                // it calls setImageSize first.
                bitmap = Bitmap.createScaledBitmap(bitmap, lp.width, lp.height, false);

                
                imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            case WIDGET_SIZE:
                // Stretches the image with FIT_XY into the full width and into either the full
                // height in landscape or maxHeight dip in portrait.
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                if (IFDeviceUtils.isLandScape(getContext())) {
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    lp.height = IFHelper.dip2px(getContext(), maxHeight);
                }
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
        }
    }

    private void doLoadImage(String url) {
        // The id is the text after "image_id=" when that marker is present, otherwise the whole
        // src; e.g. "a?image_id=42" gives "42".
        int index = url.indexOf("image_id=");
        String imgID = url;
        if(index >= 0){
            imgID = url.substring(index + "image_id=".length());
        }
        Map<String, String> parasMap = new HashMap<String, String>();
        parasMap.put(keyCompat.imageId, imgID);
        // Requests the bytes with "fr_bi", "get_uploaded_image" and the image id from the stored
        // server URL. Null or empty replies are ignored, and failures are only logged.
        IFNetworkHelper.loadBytesWithWaitDialog(IFLoginInfo.getInstance(getContext()).getServerUrl(), "fr_bi", "get_uploaded_image", parasMap, new Callback<byte[]>() {
            @Override
            public void load(byte[] value) {
                if(value != null && value.length > 0) {
                	setupImage(value);
                }
            }

            @Override
            public void loadFail() {
                IFLogger.error("Error in getImage");
            }
        }, getContext());
    }

    private void setupImage(byte[] result) {
    	bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
        // bytes that cannot be decoded as an image yield no bitmap
        if (bitmap == null) {
            IFLogger.error("Error in getImage");
            return;
        }
        // The pixel size must be recorded before setImageSize, which reads it.
        imgHeight = bitmap.getHeight();
        imgWidth = bitmap.getWidth();
        setImageSize();
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void refreshData() {

    }

    /**
     * Matched against the upper-cased size option.
     */
    private enum ImageSize {
        ORIGINAL, WIDGET_SIZE, EQUAL
    }
}
