/*
 * Stand-in for FlycoTabLayout 2.x (com.flyco.tablayout; the served 3.x is AndroidX-based),
 * written from the app's calls: told when the user taps a tab.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);
}
