/*
 * Stand-in for FlycoTabLayout 2.x (com.flyco.tablayout; the served 3.x is AndroidX-based),
 * written from the app's calls: one tab of a CommonTabLayout. An icon of 0 means no icon.
 */
package com.flyco.tablayout.listener;

public interface CustomTabEntity {

    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
