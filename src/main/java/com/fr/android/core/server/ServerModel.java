/*
 * Describes one server module by name, version string, integer version code and build time.
 * Setting the version name recomputes the code, reading up to three dot-separated parts as
 * hundreds, tens and units so it can be compared with VersionCodes constants. setVersionCode
 * overwrites the code directly, so whichever setter runs last decides it.
 */
package com.fr.android.core.server;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;

public class ServerModel {

    /**
     * These two names are the keys used by ServerInfoManager and by ServerModelParser's fallback
     * entries.
     */
    public static final String BI = "BIPlate";
    public static final String REPORT = "FMobilePlate";
    
    private String name;
    private String versionName;
    // FMobile7.1.1(server) -> ifversionCode = 711
    // BI4.0.1(server) -> ifversionCode = 401
    private int versionCode;
    private String buildTime;
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setVersionName(String versionName) {
        this.versionName = versionName;
        transformVersionCode();
    }
    
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
    
    public void setBuildTime(String buildTime) {
        this.buildTime = buildTime;
    }
    
    public String getName() {
        return name;
    }
    
    public String getVersionName() {
        return versionName;
    }
    
    public int getVersionCode() {
        return versionCode;
    }
    
    public String getBuildTime() {
        return buildTime;
    }
    
    protected void transformVersionCode() {
        if(!IFStringUtils.isEmpty(versionName)) {
            int[] codes = new int[3];
            // The dot is escaped because split takes a regular expression, where a bare "." would
            // match every character.
            String[] tmp = versionName.split("\\.");
            int n = Math.min(3, tmp.length);
            for(int i = 0; i < n; i++) {
                try {
                    codes[i] = Integer.valueOf(tmp[i]);
                } catch (Exception e) {
                    IFLogger.error("Error in transformVersionCode");
                }
            }
            versionCode = codes[0] * 100 + codes[1] * 10 + codes[2];
        }
    }

    @Override
    public String toString() {
        return "name = " + name + "; " +
                "versionName = " + versionName + "; " +
                "versionCode = " + versionCode + "; " +
                "buildTime = " + buildTime;
    }
}
