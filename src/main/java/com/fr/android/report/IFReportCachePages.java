/*
 * Keeps a process-wide, in-memory cache of rendered report page bitmaps, grouped by report ID and
 * by screen orientation. Each report ID can have two buckets, keyed by the ID plus a portrait or
 * landscape suffix. The bucket is chosen from the device orientation at call time, so a page
 * cached in portrait is not returned in landscape. Caching page 1 also stores a blurred copy under
 * a fixed key, and lookups return that copy for any page not yet cached. Clearing empties both
 * orientation buckets of a report but leaves the buckets registered.
 */
package com.fr.android.report;

import android.graphics.Bitmap;

import com.fr.android.parameter.utils.IFFastBlur;
import com.fr.android.platform.utils.IFContextManager;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFLogger;

import java.util.HashMap;
import java.util.Map;

public class IFReportCachePages {
    /**
     * The outer key is the report ID plus the orientation suffix. The inner key is the page index
     * as a decimal string, or DEFAULT. The map is static and unsynchronized and is shared by every
     * caller; only clearPageCaches removes entries.
     */
    private static Map<String,Map<String,Bitmap>> reportIDMaps= new HashMap<String, Map<String,Bitmap>>();
    /**
     * Key of the blurred first-page placeholder. It cannot collide with page keys, which are
     * always numeric strings.
     */
    private static final String DEFAULT = "default";//模糊图片key
    private static final double PORT_WIDTH_SCALE = 0.9;
    private static final double PORT_HEIGHT_SCALE = 0.8;
    private static final double LAND_WIDTH_SCALE = 0.33;
    private static final double LAND_HEIGHT_SCALE = 0.6;
    /**
     * Downscale factor applied before blurring: an 800x600 page is blurred at 400x300 and then
     * scaled back to 800x600.
     */
    private static final double SCALE_BLUR = 0.5;
    private static final String PORTRAIT_SUFFIX = "_P";
    private static final String LANDSCAPE_SUFFIX = "_L";
    
    /**
     * Orientation is read again on every call, so consecutive calls can reach different buckets if
     * the device rotates in between.
     */
    private static String getSuffix(){
    	return IFDeviceUtils.isLandScape(IFContextManager.getDeviceContext())?LANDSCAPE_SUFFIX:PORTRAIT_SUFFIX;
    }
    
    /**
     * Stores into the current orientation bucket and creates the bucket on first use. A second
     * call for the same page replaces the earlier bitmap. The bitmap must be non-null.
     */
    public static void cacheReportPageBitmap(Bitmap bitmap,int reportPageIndex,String reportID){
        Map<String,Bitmap> reportMap ;
        if(reportIDMaps.containsKey(reportID + getSuffix())){
            reportMap = reportIDMaps.get(reportID + getSuffix());
        } else {
            reportMap = new HashMap<String, Bitmap>();
            reportIDMaps.put(reportID + getSuffix(), reportMap);
        }
        
        reportMap.put(""+reportPageIndex , bitmap);
        // For page 1 each side is halved, so the blur runs on a quarter of the pixels. The result
        // is then scaled back to the original size so the placeholder matches a real page. A side
        // of 1 pixel would become 0, which createScaledBitmap rejects.
        if(reportPageIndex == 1){//缓存第一页 并模糊 作为开启报表的默认图片
            int endWidth = bitmap.getWidth();
            int endHeight = bitmap.getHeight();
            Bitmap tmp = Bitmap.createScaledBitmap(bitmap, (int)(endWidth * SCALE_BLUR), (int)(endHeight * SCALE_BLUR), false);
            long start = System.currentTimeMillis();
            Bitmap blurTmp = IFFastBlur.doBlur(tmp, 1, true);
            long end = System.currentTimeMillis();
            IFLogger.error("use blur time is: ---> " + (end - start) + "ms");
            reportMap.put(DEFAULT, Bitmap.createScaledBitmap(blurTmp, endWidth, endHeight, false));
            // blurTmp is only an intermediate once the full-size copy has been stored, so its
            // pixels are released here.
            blurTmp.recycle();
        }
    }
    /**
     * Checks only the real page key. It returns false even when the blurred placeholder exists,
     * and also when no bucket exists for the current orientation.
     */
    public static boolean isContainsPageIndex(int reportPageIndex, String reportID){
        boolean bool = false;
        if(reportIDMaps.containsKey(reportID + getSuffix())){
            Map<String,Bitmap> reportMap = reportIDMaps.get(reportID + getSuffix());
            bool = reportMap.containsKey(""+reportPageIndex);
        }
        
        return bool;
    }
    
    /**
     * Width for cached page images. For example, a 1000-pixel screen gives 900 in portrait and 330
     * in landscape.
     */
    public static double getCacheBitmapWidth(){
    	double width = IFDeviceUtils.getScreenWidth(IFContextManager.getDeviceContext());
        return IFDeviceUtils.isLandScape(IFContextManager.getDeviceContext()) ? (width * LAND_WIDTH_SCALE) : (width * PORT_WIDTH_SCALE);
    }
    
    /**
     * Height for cached page images. For example, an 800-pixel screen gives 640 in portrait and
     * 480 in landscape.
     */
    public static double getCacheBitmapHeight(){
    	double height = IFDeviceUtils.getScreenHeight(IFContextManager.getDeviceContext());
        return IFDeviceUtils.isLandScape(IFContextManager.getDeviceContext()) ? (height * LAND_HEIGHT_SCALE) : (height * PORT_HEIGHT_SCALE);
    }
    
    /**
     * Clears both orientations whatever the current one is, so pages cached before a rotation are
     * dropped too. The empty inner maps remain in reportIDMaps.
     */
    public static void clearPageCaches(String reportID) {
        if (reportIDMaps.containsKey(reportID + PORTRAIT_SUFFIX)) {
            reportIDMaps.get(reportID + PORTRAIT_SUFFIX).clear();
        }
        
        if (reportIDMaps.containsKey(reportID + LANDSCAPE_SUFFIX)) {
        	reportIDMaps.get(reportID + LANDSCAPE_SUFFIX).clear();
        }
    }
    
    /**
     * Returns the exact page when it is cached, otherwise the blurred page-1 placeholder. For
     * example, with pages 1 and 2 cached, asking for page 5 yields the blur. The result is null
     * when the bucket is missing or has no placeholder.
     */
    public static Bitmap getCacheReportBitmap(int reportPageIndex,String reportID){
        Map<String,Bitmap> reportMap ; 
        Bitmap bitmap = null;
        if(reportIDMaps.containsKey(reportID+ getSuffix())){
            reportMap = reportIDMaps.get(reportID+ getSuffix());
            String key = "" + reportPageIndex;
            if(reportMap.containsKey(key)){
                bitmap = reportMap.get(key);
            } else {
                bitmap = reportMap.get(DEFAULT);
            }
        }
        return bitmap;
    }
    
}
