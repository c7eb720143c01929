/*
 * Applies a class's LayoutId layout in one of three ways: as an activity's content view, as a
 * detached view inflated for a fragment, or as children inflated into a view group. Each method
 * reads the annotation from the runtime class. LayoutId is not @Inherited, so an annotation placed
 * only on a superclass is not found, and the method then does nothing, or returns null for a
 * fragment.
 */
package com.melsatra.insta360air.ui.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 内容视图注入器
 */
public class LayoutInjector {

    /**
     * 对于继承自 {@link android.app.Activity} 的类, 用于注入内容视图
     */
    public static void injectActivity(Activity activity) {
        Class<?> clazz = activity.getClass();
        LayoutId contentView = clazz.getAnnotation(LayoutId.class);
        if (contentView != null) {
            int contentViewLayoutId = contentView.value();
            activity.setContentView(contentViewLayoutId);
        }
    }

    /**
     * 对于继承自 {@link android.support.v4.app.Fragment} 的类, 用于注入内容视图
     *
     * @return 注入并生成的视图
     */
    public static View injectFragment(Fragment fragment) {
        View view = null;
        Class<?> clazz = fragment.getClass();
        LayoutId contentView = clazz.getAnnotation(LayoutId.class);
        if (contentView != null) {
            int contentViewLayoutId = contentView.value();
            // A null root leaves the view unattached for the fragment manager to add, and the
            // layout params of the layout's root element are not applied.
            view = LayoutInflater.from(fragment.getActivity()).inflate(contentViewLayoutId, null);
        }
        return view;
    }

    /**
     * 对于继承自 {@link android.view.ViewGroup} 的类, 用于注入内部子视图
     */
    public static void injectView(ViewGroup viewGroup) {
        Class<?> clazz = viewGroup.getClass();
        LayoutId contentView = clazz.getAnnotation(LayoutId.class);
        if (contentView != null) {
            int contentViewLayoutId = contentView.value();
            // With the view group as root, inflate attaches the layout's views as its children.
            LayoutInflater.from(viewGroup.getContext()).inflate(contentViewLayoutId, viewGroup);
        }
    }
}
