/*
 * Holds one process-wide table of server modules keyed by module name, so callers can check
 * whether a module exists and fetch its ServerModel. The table starts empty, so support returns
 * false and get returns null until setSupportedModule installs a map, such as one built by
 * ServerModelParser.parse.
 */
package com.fr.android.core.server;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class ServerInfoManager {
    
    /**
     * Restricts annotated String parameters to BI or REPORT, and only for lint checks; with SOURCE
     * retention nothing is enforced at runtime.
     */
    @StringDef({ServerModel.BI,ServerModel.REPORT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ServerKey{}
    
    private Map<String, ServerModel> supportedModule = new HashMap<>();
    
    /**
     * The holder class loads on the first getInstance call, so the single instance is created
     * lazily and without explicit locking.
     */
    private static class ServerInfoManagerHolder {
        private static ServerInfoManager instance = new ServerInfoManager();
    }
    
    private ServerInfoManager() {}
    
    public static ServerInfoManager getInstance() {
        return ServerInfoManagerHolder.instance;
    }
    
    /**
     * The map is kept by reference, so later changes the caller makes to it show up in support and
     * get. A null map makes those two calls throw.
     */
    public void setSupportedModule(Map<String, ServerModel> supportedModule) {
        this.supportedModule = supportedModule;
    }
    
    public boolean support(@ServerKey String key) {
        return supportedModule.containsKey(key);
    }
    
    public ServerModel get(@ServerKey String key) {
        return supportedModule.get(key);
    }
}
