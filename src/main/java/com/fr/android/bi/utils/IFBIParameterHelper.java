/*
 * Moves BI parameter widgets in and out of the parameter list that IFLinkManager keeps for a
 * session id, and passes them to IFJSONHelper4BI.updateParameter.
 */
package com.fr.android.bi.utils;

import com.fr.android.base.IFBaseWidget;
import com.fr.android.bi.parameter.convert.IFParameter4BIBase;
import com.fr.android.utils.IFLinkManager;

import java.util.ArrayList;
import java.util.List;

public class IFBIParameterHelper {
    /**
     * Keeps only widgets that are IFParameter4BIBase, in their stored order; a session with no
     * list gives an empty list.
     */
    public static List<IFParameter4BIBase> getParameterList(String sessionID) {
        List<IFBaseWidget> paramList = IFLinkManager.getParameterList(sessionID);
        List<IFParameter4BIBase> parameterArrayList = new ArrayList<IFParameter4BIBase>();
        int len =  paramList == null ? 0 : paramList.size();
        for( int i = 0 ; i < len ; i ++) {
            if(paramList.get(i) instanceof IFParameter4BIBase) {
                parameterArrayList.add((IFParameter4BIBase)paramList.get(i));
            }
        }
        return parameterArrayList;
    }


    /**
     * Null entries are left out of the stored widgets and ids, which stay aligned index for index.
     * The JSON update runs first, then the name list and the widget list are stored for the
     * session.
     */
    public static void setParameterList(List<IFParameter4BIBase> paramList, String sessionID) {
        List<IFBaseWidget> paramterArrayList = new ArrayList<IFBaseWidget>();
        List<String> parameterIDList = new ArrayList<String>();
        int len = paramList == null ? 0 : paramList.size();
        for(int i = 0 ; i < len ; i++) {
            IFParameter4BIBase para = paramList.get(i);
            if (para != null){
                paramterArrayList.add(para);
                parameterIDList.add(para.getParameterId());
            }

        }
        IFJSONHelper4BI.updateParameter(paramList, sessionID);
        IFLinkManager.setParaNameList(parameterIDList, sessionID);
        IFLinkManager.setParameterList(paramterArrayList, sessionID);
    }

    public static void updateParameterResult(String sessionId) {
        List<IFBaseWidget> paramList = IFLinkManager.getParameterList(sessionId);
        List<IFParameter4BIBase> parameterArrayList = new ArrayList<IFParameter4BIBase>();
        int len =  paramList == null ? 0 : paramList.size();
        // Each stored widget is cast without a check, so the session list must hold only
        // IFParameter4BIBase widgets; any other kind throws ClassCastException.
        for( int i = 0 ; i < len ; i ++) {
            parameterArrayList.add((IFParameter4BIBase)paramList.get(i));
        }
        IFJSONHelper4BI.updateParameter(parameterArrayList, sessionId);
    }
}
