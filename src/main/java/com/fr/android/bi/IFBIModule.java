package com.fr.android.bi;

import com.fr.android.core.server.ServerInfoManager;

/**
 * What the BI server in use offers. A server whose data is read straight from the database
 * (direct connection, no cube) reports its BI plate as a second module, "BIDirectPlate"; its
 * real-time widgets then ask for the SQL parameters instead of updating a cube.
 */
public class IFBIModule {

    public static final String DIRECT = "BIDirectPlate";

    private IFBIModule() {
    }

    public static boolean isDirect() {
        return ServerInfoManager.getInstance().support(DIRECT);
    }
}
