/*
 * Binds MainActivity's layout views into its fields and routes taps on the four tab views to
 * MainActivity.switchFragment. bind looks up each view by id from the source and stores it in the
 * target, casting the tab views to their widget types. unbind clears the same six fields, so the
 * activity must not touch them after unbinding. findRequiredView fails when an id is not in the
 * layout, so a missing view shows up at bind time rather than later.
 */
package com.melsatra.insta360air.ui.home;

import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.widget.MainTabItem;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.mainTabhost, "field 'mainTabhost'");
        target.mainTabhost = view;
        view = finder.findRequiredView(source, R.id.bottomSpace, "field 'bottomSpace'");
        target.bottomSpace = view;
        // Each tab view is looked up once and used for both the typed field and the click
        // listener, and the description names both uses so a failed lookup says what it was needed
        // for.
        view = finder.findRequiredView(source, R.id.setting_tab, "field 'settingTab' and method 'switchFragment'");
        target.settingTab = (MainTabItem) finder.castView(view, R.id.setting_tab, "field 'settingTab'");
        // The debouncing listener ignores a click that arrives before the previous one has been
        // processed, so a quick double tap does not call switchFragment twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchFragment(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.gallery_tab, "field 'galleryTab' and method 'switchFragment'");
        target.galleryTab = (MainTabItem) finder.castView(view, R.id.gallery_tab, "field 'galleryTab'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchFragment(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.community_tab, "field 'communityTab' and method 'switchFragment'");
        target.communityTab = (MainTabItem) finder.castView(view, R.id.community_tab, "field 'communityTab'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchFragment(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.camera_tab, "field 'cameraTab' and method 'switchFragment'");
        // The camera tab is cast to FloatingActionButton, unlike the three MainTabItem tabs, to
        // match the field's type in MainActivity.
        target.cameraTab = (FloatingActionButton) finder.castView(view, R.id.camera_tab, "field 'cameraTab'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchFragment(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields drops the activity's references to the views after unbinding.
        target.mainTabhost = null;
        target.bottomSpace = null;
        target.settingTab = null;
        target.galleryTab = null;
        target.communityTab = null;
        target.cameraTab = null;
    }
}
