package com.fr.android.platform.utils;

import android.content.Context;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.platform.utils.http.IFNetworkHelper;
import com.fr.android.report.R;
import com.fr.android.stable.IFResourceUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.Set;

/**
 * The report server sessions the viewer has open (reports and forms on screen), so they can all be
 * closed on the server at once, e.g. when the user logs out.
 */
public class IFOnlineManager {

    private static final IFOnlineManager INSTANCE = new IFOnlineManager();

    private final Set<String> sessions = new LinkedHashSet<String>();

    private IFOnlineManager() {
    }

    public static IFOnlineManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addSession(String sessionID) {
        if (IFStringUtils.isNotEmpty(sessionID)) {
            sessions.add(sessionID);
        }
    }

    public synchronized void removeSession(String sessionID) {
        sessions.remove(sessionID);
    }

    public synchronized List<String> getSessions() {
        return new ArrayList<String>(sessions);
    }

    /**
     * Tells the user that this is not available while offline.
     */
    public static void showNoOffLine(Context context) {
        IFUIMessager.toast(context, IFResourceUtil.getStringById(R.string.fr_not_available_offline_state), 1000);
    }
}
