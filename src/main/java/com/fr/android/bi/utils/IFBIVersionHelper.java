package com.fr.android.bi.utils;

import com.fr.android.core.server.ServerInfoManager;
import com.fr.android.core.server.ServerModel;
import com.fr.android.core.server.VersionCodes;

/**
 * The BI version of the server in use, as ServerInfoManager learnt it when the viewer first
 * contacted the server (major*100 + minor*10 + patch, 4.0.2 is 402). A server that did not say
 * counts as older than 4.0.2.
 */
public class IFBIVersionHelper {

    private IFBIVersionHelper() {
    }

    public static int getVersionCode() {
        ServerModel bi = ServerInfoManager.getInstance().get(ServerModel.BI);
        return bi == null ? VersionCodes.BI.BELOW_4_0_2 : bi.getVersionCode();
    }

    public static boolean isLowerThan(int versionCode) {
        return getVersionCode() < versionCode;
    }
}
