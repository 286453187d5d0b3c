/*
 * Holds the data for a title row in the settings list: a group number fixed at construction, plus
 * a changeable name, title text and target flag. It never reports itself as a dimension, and
 * isTarget returns whatever setTarget last stored.
 */
package com.fr.android.bi.model.setting;

import com.fr.android.bi.contents.setting.helper.IFBISettingItem;

public class IFBISettingTitleModel implements IFBISettingItem {
    private int group;
    private String mName;
    private boolean mIsTarget;
    private CharSequence mTitleText;

    public IFBISettingTitleModel(int group) {
        this.group = group;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public int getGroup() {
        return group;
    }

    @Override
    public boolean isDimension() {
        return false;
    }

    @Override
    public boolean isTarget() {
        return mIsTarget;
    }


    public void setTarget(boolean target) {
        this.mIsTarget = target;
    }

    public CharSequence getTitleText() {
        return mTitleText;
    }

    public void setTitleText(CharSequence mTitleText) {
        this.mTitleText = mTitleText;
    }
}
