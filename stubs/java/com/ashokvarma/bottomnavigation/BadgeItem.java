// Stand-in for bottom-navigation-bar's BadgeItem (the served versions lack the API called): the text bubble on a tab.
package com.ashokvarma.bottomnavigation;

public class BadgeItem {

    CharSequence text;
    int backgroundColorResource;
    int borderWidth;
    boolean hideOnSelect = true;
    BottomNavigationBar owner;

    public BadgeItem setText(CharSequence text) {
        this.text = text;
        refresh();
        return this;
    }

    public BadgeItem setBackgroundColorResource(int colorResource) {
        this.backgroundColorResource = colorResource;
        refresh();
        return this;
    }

    /** Border width in pixels (drawn white). */
    public BadgeItem setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        refresh();
        return this;
    }

    /** When true the badge is hidden while its tab is selected. */
    public BadgeItem setHideOnSelect(boolean hideOnSelect) {
        this.hideOnSelect = hideOnSelect;
        refresh();
        return this;
    }

    private void refresh() {
        if (owner != null) {
            owner.refreshTabs();
        }
    }
}
