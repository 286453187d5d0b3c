/*
 * Declares the filter and collect actions a form exposes.
 */
package com.fr.android.bi.form;

public interface IFFormOperator {
    void doFilter();

    void doCollection();
}
