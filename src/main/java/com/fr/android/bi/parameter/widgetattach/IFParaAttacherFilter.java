/*
 * Callback contract with a single hook that is run after filtering.
 */
package com.fr.android.bi.parameter.widgetattach;

public interface IFParaAttacherFilter {

	void doAfterFilter();
}
