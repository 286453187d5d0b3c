package com.fr.android.bi.contents.setting.helper;

/**
 * A row of the target and dimension settings list: a dimension or target, or a section title.
 */
public interface IFBISettingItem {

    boolean isDimension();

    boolean isTarget();
}
