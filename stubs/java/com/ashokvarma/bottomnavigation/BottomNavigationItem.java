// Stand-in for bottom-navigation-bar's BottomNavigationItem (the served versions lack the API called): icon resource, title, own active colour and badge of one tab.
package com.ashokvarma.bottomnavigation;

public class BottomNavigationItem {

    final int iconResource;
    final String title;
    int activeColorResource;
    BadgeItem badgeItem;

    public BottomNavigationItem(int iconResource, String title) {
        this.iconResource = iconResource;
        this.title = title;
    }

    public BottomNavigationItem setActiveColorResource(int colorResource) {
        this.activeColorResource = colorResource;
        return this;
    }

    public BottomNavigationItem setBadgeItem(BadgeItem badgeItem) {
        this.badgeItem = badgeItem;
        return this;
    }
}
