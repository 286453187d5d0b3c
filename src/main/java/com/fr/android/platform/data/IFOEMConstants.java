package com.fr.android.platform.data;

import android.support.annotation.DrawableRes;

import com.fr.android.platform.R;
import com.fr.android.platform.data.bean.IFEntryNode;
import com.fr.android.stable.IFDeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定制信息
 */
public class IFOEMConstants {

    /**
     * 首页为Folder操作
     */
    private static boolean homePageOnFolder = false;

    /**
     * Read back unchanged by isKeepFolderLeftOnPad; unlike homePageOnFolder it is not combined
     * with a tablet check here.
     */
    private static boolean isKeepFolderLeftOnPad = false;

    /**
     * 是否支持收藏
     */
    private static boolean isSupportFavorite = true;

    //定制的节点
    private static Map<String, List<IFEntryNode>> customNodes4Server = new HashMap<String, List<IFEntryNode>>();

    /**
     * 定制的下载URL
     */
    private static String oemDownloadUrl = "";

    /**
     * Starts empty, like oemDownloadUrl, and changes only through its setter.
     */
    private static String oemCheckVersionUrl = "";

    /**
     * 定制的应用图标、应用名及版本信息
     */
    private static int OEMIcon = R.drawable.fr_app_icon;
    /**
     * The four text settings start as empty strings and are only changed by their setters.
     */
    private static String OEMAppName = "";
    private static String OEMVersionInfo = "";
    private static String OEMVersionDate = "";
    private static String OEMCopyrightInfo = "";

    /**
     * 定制化Item
     */
    private static String customItemsClazz = "";

    /**
     * 手机端图表动画
     */
    private static boolean usePhoneChartAnimate = true;

    /**
     * 是否使用引导页
     */
    private static boolean isUseGuidePage = true;


    /**
     * 判断首页是否为Folder操作
     *
     * @return ret
     */
    public static boolean isHomePageOnFolder() {
        // True only on a tablet: with the flag set to true, a phone still gets false from this
        // getter.
        return homePageOnFolder && IFDeviceUtils.isPad();
    }

    /**
     * setHomePageOnFolder
     *
     * @param homePageOnFolder homePageOnFolder
     */
    public static void setHomePageOnFolder(boolean homePageOnFolder) {
        IFOEMConstants.homePageOnFolder = homePageOnFolder;
    }

    public static boolean isKeepFolderLeftOnPad() {
        return isKeepFolderLeftOnPad;
    }

    public static void setIsKeepFolderLeftOnPad(boolean isKeepFolderLeftOnPad) {
        IFOEMConstants.isKeepFolderLeftOnPad = isKeepFolderLeftOnPad;
    }

    /**
     * add Node On Folder
     *
     * @param serverUrl serverUrl
     * @param entryNode entryNode
     */
    public static void addNodeOnFolder(String serverUrl, IFEntryNode entryNode) {
        // Nodes are appended in call order for each server URL; adding the same node twice stores
        // it twice.
        if (customNodes4Server == null) {
            customNodes4Server = new HashMap<String, List<IFEntryNode>>();
        }
        List<IFEntryNode> arrayList = customNodes4Server.get(serverUrl);
        // The list for a server URL is created the first time a node is added for it.
        if (arrayList == null) {
            arrayList = new ArrayList<IFEntryNode>();
            customNodes4Server.put(serverUrl, arrayList);
        }
        arrayList.add(entryNode);
    }

    /**
     * clearNodeOnFolder
     */
    public static void clearNodeOnFolder() {
        if (customNodes4Server != null) {
            customNodes4Server.clear();
        }
    }


    /**
     * addNodeToRoot
     *
     * @param serverUrl serverUrl
     * @param rootList  rootList
     */
    public static void addNodeToRoot(String serverUrl, List<IFEntryNode> rootList) {
        // A null root list is ignored and nothing is added.
        if (rootList == null) {
            return;
        }
        List<IFEntryNode> arrayList = customNodes4Server.get(serverUrl);
        int size = arrayList == null ? 0 : arrayList.size();
        if (size == 0) {
            return;
        }
        // Inserting from the last item to the first keeps the stored order at the front. With
        // stored [A, B] and root [X]: B goes to index 0 giving [B, X], then A gives [A, B, X]. A
        // second call adds A and B again.
        for (int i = size - 1; i >= 0; i--) {
            rootList.add(0, arrayList.get(i));
        }
    }

    /**
     * 是否支持收藏
     * @return 是否支持收藏
     */
    public static boolean isSupportFavorite() {
        return isSupportFavorite;
    }

    /**
     * Negation of isSupportFavorite, reading the same field.
     */
    public static boolean isNotSupportFavorite() {
        return !isSupportFavorite;
    }

    public static void setIsSupportFavorite(boolean isSupportFavorite) {
        IFOEMConstants.isSupportFavorite = isSupportFavorite;
    }

    public static String getOemDownloadUrl() {
        return oemDownloadUrl;
    }

    public static void setOemDownloadUrl(String oemDownloadUrl) {
        IFOEMConstants.oemDownloadUrl = oemDownloadUrl;
    }

    public static String getOemCheckVersionUrl() {
        return oemCheckVersionUrl;
    }

    public static void setOemCheckVersionUrl(String oemCheckVersionUrl) {
        IFOEMConstants.oemCheckVersionUrl = oemCheckVersionUrl;
    }

    public static int getOEMIcon() {
        return OEMIcon;
    }

    public static void setOEMIcon(@DrawableRes int OEMIcon) {
        IFOEMConstants.OEMIcon = OEMIcon;
    }

    public static String getOEMAppName() {
        return OEMAppName;
    }

    public static void setOEMAppName(String OEMAppName) {
        IFOEMConstants.OEMAppName = OEMAppName;
    }

    public static String getOEMVersionInfo() {
        return OEMVersionInfo;
    }

    public static void setOEMVersionInfo(String OEMVersionInfo) {
        IFOEMConstants.OEMVersionInfo = OEMVersionInfo;
    }

    public static String getOEMVersionDate() {
        return OEMVersionDate;
    }

    public static void setOEMVersionDate(String OEMVersionDate) {
        IFOEMConstants.OEMVersionDate = OEMVersionDate;
    }

    public static String getOEMCopyrightInfo() {
        return OEMCopyrightInfo;
    }

    public static void setOEMCopyrightInfo(String OEMCopyrightInfo) {
        IFOEMConstants.OEMCopyrightInfo = OEMCopyrightInfo;
    }

    public static String getCustomItemsClazz() {
        return customItemsClazz;
    }

    /**
     * Stored as plain text; nothing here checks that the string names a real class.
     */
    public static void setCustomItemsClazz(String customItemsClazz) {
        IFOEMConstants.customItemsClazz = customItemsClazz;
    }

    public static boolean isUsePhoneChartAnimate() {
        return usePhoneChartAnimate;
    }

    public static void setUsePhoneChartAnimate(boolean usePhoneChartAnimate) {
        IFOEMConstants.usePhoneChartAnimate = usePhoneChartAnimate;
    }

    /**
     * The setter and the getter isUseGuidPage have differently spelled names but read and write
     * the same field, which defaults to true.
     */
    public static void setUseGuidePage(boolean useGuidePage) {
        isUseGuidePage = useGuidePage;
    }

    public static boolean isUseGuidPage() {
        return isUseGuidePage;
    }


}
