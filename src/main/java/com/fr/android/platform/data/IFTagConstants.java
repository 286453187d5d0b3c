package com.fr.android.platform.data;

/**
 * Tag常量
 */
public class IFTagConstants {

    /**
     * 分页Layout
     */
    public static final String PAGE_LINEARLAYOUT = "page_linearLayout";
    /**
     * 分页返回
     */
    public static final String PAGE_BACK = "page_back_linearLayout";
    /**
     * 参数面板
     */
    public static final String FILTER_IMAGE_VIEW = "filter_image_view";
    /**
     * 分享
     */
    public static final String SHARE_IMAGE_VIEW = "share_image_view";
    /**
     * 收藏
     */
    public static final String COLLECT_IMAGE_VIEW = "collection_image_view";
}
