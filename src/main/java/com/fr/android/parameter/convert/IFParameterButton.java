/*
 * Button-style parameter: its "text" option becomes its value, text and title label, and a click
 * fires its "click" listeners instead of opening an editor.
 */
package com.fr.android.parameter.convert;

import android.content.Context;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFParameterButton extends IFParameter{

    protected String mobileTitleLabel;

    public IFParameterButton(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, String label, JSONObject initOptions, String sessionID) {
        super(context, jsCx, parentScope, label, initOptions, sessionID);
    }

    @Override
    protected void initValues(){
        super.initValues();
        if(initOptions!=null){
            mobileTitleLabel = initOptions.optString("text");
            setValue(mobileTitleLabel);
        }
    }

    @Override
    public String getMobileUITitleLabel(){
        return mobileTitleLabel;
    }

    @Override
    public int getImageID(Context context){
        return 0;
    }

    @Override
    public void didClickItem(Context context, int index){
        fireEvent("click");
    }

    @Override
    public void setText(String v) {
        // After the base update, the title and label are kept equal to the new text.
        super.setText(v);
        mobileTitleLabel = v;
        label = mobileTitleLabel;
    }

    @Override
    public void setValue(String v){
        super.setValue(v);
        mobileTitleLabel = v;
        label = mobileTitleLabel;
    }
}
