/*
 * Gives every subclass a shared fragment lifecycle on top of the support Fragment. onCreate
 * registers the instance on the default EventBus only when its concrete class declares a
 * @Subscribe method, and onDestroy undoes that; onResume and onPause report to ARVAnalytics.
 * onCreateView inflates the layout once, binds it with ButterKnife, runs the subclass setup and
 * keeps the view until onDetach. lazyLoad runs from onCreateView or from setUserVisibleHint,
 * whichever finds the view ready and the fragment marked visible. The other methods forward
 * activity starts to the host BaseActivity, show InstaToast messages and post PlatformSelectEvent
 * on the bus.
 */
package com.melsatra.insta360air.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.app.ActivityStack;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.event.PlatformSelectEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.AirCaptureManager;
import com.melsatra.insta360air.widget.toast.InstaToast;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base for fragments whose layout comes from a LayoutId annotation on the subclass; subclasses
 * fill in handleArguments, initUI and initData, which run again only when the cached view is
 * dropped because the fragment left its host activity.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Static, so one logger serves every subclass; it is created for BaseFragment, which is why
     * onResume adds the subclass name to its message.
     */
    public static final Logger logger = Logger.getLogger(BaseFragment.class);

    /**
     * Looked up from Singleton in the constructor, so both are set before the fragment is
     * attached.
     */
    protected AirApplication application;
    protected ActivityStack activityStack;

    /**
     * Set only after register succeeds in onCreate, so onDestroy unregisters only an instance that
     * was registered.
     */
    private boolean eventBusRegistered;
    /**
     * Root view kept between onCreateView calls while the fragment stays attached; null before the
     * first build, after onDetach, or when the subclass has no LayoutId.
     */
    protected View convertView;

    /**
     * Becomes true only after initData has returned, so onVisible never calls lazyLoad against a
     * half-built view; reset with the view in onDetach.
     */
    protected boolean isViewPrepared; // 标识fragment视图已经初始化完毕

    /**
     * Written only through setCaptureMode; nothing in this class reads it, and onDetach does not
     * clear it.
     */
    private AirCaptureManager.CaptureMode mCaptureMode;

    public BaseFragment() {
        this.application = Singleton.get(AirApplication.class);
        this.activityStack = Singleton.get(ActivityStack.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check comes first because EventBus register throws for a class that has no
        // @Subscribe methods.
        if (hasSubscribe()) {
            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        }
        // A retained instance is not destroyed and recreated with its host on a configuration
        // change, so onCreate, onDestroy and the EventBus registration span host changes, while
        // onDetach still runs and drops the view.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        ARVAnalytics.onFragmentResume(this);
        // Logs the subclass name with the locale language in effect at each resume.
        logger.d("onResume getLanguage " + this.getClass()
                .getSimpleName(), getResources().getConfiguration().locale.getLanguage());
    }

    @Override
    public void onPause() {
        super.onPause();
        ARVAnalytics.onFragmentPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The cached view was inflated with the host activity being left, so it is dropped here
        // and rebuilt for the next host.
        convertView = null;
        // Reset together with the view so a visibility change between detach and the next
        // onCreateView does not call lazyLoad.
        isViewPrepared = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view already exists on later calls, for example when returning from the back stack, so
        // it is reused and detached from its old parent; adding a view that still has a parent throws.
        if (null != convertView) {
            ViewGroup p = (ViewGroup) convertView.getParent();
            if (null != p) {
                p.removeView(convertView);
            }
        } else {
            // Null when the subclass has no LayoutId; then no setup runs, null is returned as a
            // fragment without UI, and the next onCreateView tries again.
            convertView = LayoutInjector.injectFragment(this);
            if (null != convertView) {
                // 找到并注入View
                ButterKnife.bind(this, convertView);

                // Binding comes before these calls so initUI and initData can use the bound
                // fields; getArguments() is null for a fragment created without arguments, so
                // handleArguments must accept null.
                handleArguments(getArguments());
                initUI();
                initData();
                isViewPrepared = true;

                // 当前Fragment可见状态为可见并且视图已经初始化后才调用懒加载函数
                if (getUserVisibleHint()) {
                    lazyLoad();
                }
            }
        }
        return convertView;
    }

    /**
     * 可见状态变化时分发 onVisible() / onInvisible()，用于 Fragment 的懒加载
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after super stores it. This can be called before onCreateView;
        // isViewPrepared is then false, onVisible does nothing, and onCreateView calls lazyLoad
        // itself once setup finishes.
        if (getUserVisibleHint()) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    /**
     * Runs each time the fragment turns visible with a prepared view, not just once, so a load
     * placed here repeats on every return to visible.
     */
    protected void lazyLoad() {
    }

    protected void onVisible() {
        if (isViewPrepared) {
            lazyLoad();
        }
    }

    protected void onInvisible() {
    }

    protected abstract void handleArguments(Bundle args);

    protected abstract void initUI();

    protected abstract void initData();

    /**
     * Null until onCreateView has built the view, and again after onDetach.
     */
    protected View getRootView() {
        return convertView;
    }

    /**
     * 调用所属 BaseActivity 的常用方法
     */
    public void quickStartActivity(Class<? extends Activity> activityClz) {
        ((BaseActivity) getActivity()).quickStartActivity(activityClz);
    }

    /**
     * Each forwarder casts getActivity() to BaseActivity, so the fragment must be attached to a
     * BaseActivity host; form is passed through unchanged.
     */
    public void quickStartActivity(Class<? extends Activity> activityClz, int form) {
        ((BaseActivity) getActivity()).quickStartActivity(activityClz, form);
    }

    /**
     * Uses the host's plain startActivity rather than a BaseActivity helper.
     */
    public void quickStartActivity(Intent intent) {
        ((BaseActivity) getActivity()).startActivity(intent);
    }

    public void quickStartActivityThenFinish(Class<? extends Activity> activityClz) {
        ((BaseActivity) getActivity()).quickStartActivityThenFinish(activityClz);
    }

    public void quickStartActivityThenFinish(Intent intent) {
        ((BaseActivity) getActivity()).quickStartActivityThenFinish(intent);
    }

    /**
     * "默认" 的 toast提示
     */
    public void toast(String hint) {
        // Delegates with a fixed duration of 3, which InstaToast interprets.
        toast(hint, 3);
    }

    /**
     * "缺省" 的 toast提示
     */
    public void toast(String hint, int duration) {
        // toast shows through show() and toast2 through show2(); both need an attached fragment,
        // since getActivity() supplies the context.
        InstaToast.makeText(getActivity(), hint, duration).show();
    }

    /**
     * "默认" 的2 toast提示
     */
    public void toast2(String hint) {
        toast2(hint, 3);
    }

    /**
     * 带错误码的 "默认" toast提示
     */
    public void toast(Integer errorCode, String hint) {
        toast(errorCode, hint, 3);
    }

    public void toast(Integer errorCode, String hint, int duration) {
        // errorCode is handed to InstaToast along with the hint.
        InstaToast.makeText(getActivity(), errorCode, hint, duration).show();
    }

    /**
     * "缺省" 的2toast提示
     */
    public void toast2(String hint, int duration) {
        InstaToast.makeText(getActivity(), hint, duration).show2();
    }

    /**
     * 查找本类声明的方法中是否含有 @Subscribe
     * 如果有的话就执行 EventBus.getDefault().register(this);
     */
    private boolean hasSubscribe() {
        // getDeclaredMethods lists methods of any visibility on the concrete class only, so a
        // @Subscribe method declared only in an intermediate superclass does not trigger
        // registration.
        Method[] methods = this.getClass().getDeclaredMethods();
        boolean registered = false;
        for (Method method : methods) {
            if (method.getAnnotation(Subscribe.class) != null) {
                registered = true;
                break;
            }
        }
        return registered;
    }

    public void sendPlatformEvent(int type) {
        // Posts on the default bus, so every registered PlatformSelectEvent subscriber receives
        // the chosen type.
        PlatformSelectEvent event = new PlatformSelectEvent();
        event.setPlatform(type);
        EventBus.getDefault().post(event);
    }

    public void sendPlatformEventFinish(int type) {
        // The event goes out before finish is requested, so subscribers in the host activity can
        // still receive it.
        sendPlatformEvent(type);
        getActivity().finish();
    }

    public AirCaptureManager.CaptureMode getCaptureMode() {
        return mCaptureMode;
    }

    public void setCaptureMode(AirCaptureManager.CaptureMode captureMode) {
        this.mCaptureMode = captureMode;
    }
}
