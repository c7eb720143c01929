/*
 * Keeps an ordered list of live activities, oldest first and newest last, so the top of the stack
 * is the last element. push and pop skip any activity whose class AnnotationKit reports as
 * carrying NoInsertToActivityStack, so such screens never enter the list. backToActivity and
 * killAll walk from the top down, removing and finishing each activity; backToActivity stops at
 * the first exact class match and leaves it and everything below it in place. AirApplication
 * registers one instance in Singleton in the main process only.
 */
package com.melsatra.insta360air.app;

import android.app.Activity;

import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.util.AnnotationKit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityStack {

    public static final Logger logger = Logger.getLogger(ActivityStack.class, false);

    /**
     * getActivities returns this list itself, so callers share it and any change they make alters
     * the stack.
     */
    private List<Activity> activities = new ArrayList<>();

    public ActivityStack() {
    }

    public List<Activity> getActivities() {
        return activities;
    }

    public boolean isEmpty() {
        return this.activities.isEmpty();
    }

    public void push(Activity activity) {
        if (!AnnotationKit.hasAnnotation(activity, NoInsertToActivityStack.class)) {
            activities.add(activity);
        }
    }

    public void pop(Activity activity) {
        if (!AnnotationKit.hasAnnotation(activity, NoInsertToActivityStack.class)) {
            activities.remove(activity);
        }
    }

    // Does not finish clz activity
    public void backToActivity(Class<? extends Activity> clz) {
        // Scans newest first: with [Main, Album, Player] and clz Album, Player is removed and
        // finished, then the loop returns, leaving [Main, Album]. If clz is absent, every activity
        // is removed and finished.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.getClass().equals(clz)) {
                return;
            }
            // Counting down means removing index i leaves the lower indices still to visit
            // unchanged.
            activities.remove(i);
            activity.finish();
        }
    }

    public Activity getTopActivity() {
        // Returns null on an empty stack.
        return (activities.size() > 0) ? activities.get(activities.size() - 1) : null;
    }

    public boolean topActivityIs(Class<? extends Activity> clz) {
        Activity topActivity = getTopActivity();
        return topActivity != null && topActivity.getClass().equals(clz);
    }

    public void printStack() {
        if (activities.isEmpty()) {
            logger.d("activity --> empty");
        } else {
            for (Activity p : activities) {
                logger.d("activity --> " + p.getClass().getSimpleName());
            }
        }
    }

    /**
     * Returns the oldest activity whose exact class equals clz; subclasses do not match because
     * equals is used. Returns null when there is none, and T is whatever the caller asks for.
     */
    public <T> T findActivity(Class<? extends Activity> clz) {
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity p = iterator.next();
            if (p.getClass().equals(clz)) {
                return (T) p;
            }
        }
        return null;
    }

    public void killAll() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            activities.remove(i);
            activity.finish();
        }
    }
}
