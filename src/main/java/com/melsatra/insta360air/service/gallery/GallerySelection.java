/*
 * Tracks an ordered list of selected local works and reports each change to the listener given at
 * construction, passing the new selection size. Each add, remove, toggle and reset changes the
 * list first and then calls the listener, so any displayed count stays in step. Lookups match by
 * equals, and the index lookup also falls back to matching by URL.
 */
package com.melsatra.insta360air.service.gallery;

import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;

import java.util.ArrayList;
import java.util.List;

public class GallerySelection {

    public static final Logger logger = Logger.getLogger(GallerySelection.class);


    /**
     * Must be non-null, because every method that changes the list calls it without a check.
     */
    private OnGallerySelectionChangeListener onGallerySelectionChangeListener;
    private List<LocalWork> works;

    public GallerySelection(OnGallerySelectionChangeListener onGallerySelectionChangeListener) {
        works = new ArrayList<>();

        this.onGallerySelectionChangeListener = onGallerySelectionChangeListener;
    }

    public void reset() {
        works.clear();
        onGallerySelectionChangeListener.onGallerySelectionChanged(0);
    }

    /**
     * Clears the list without a separate notification; the add call then reports a size of 1.
     */
    public void reset(LocalWork work) {
        works.clear();
        add(work);
    }

    public List<LocalWork> getWorks() {
        return works;
    }

    /**
     * Appends even if an equal work is already present, so duplicates are possible here, unlike in
     * addAll.
     */
    public void add(LocalWork work) {
        logger.d("addandStart selection --> " + work);
        works.add(work);
        onGallerySelectionChangeListener.onGallerySelectionChanged(works.size());
    }

    /**
     * Skips works that are already selected and notifies the listener once at the end, even if
     * nothing was added.
     */
    public void addAll(List<LocalWork> works) {
        for (LocalWork work : works) {
            if (!contains(work)) {
                this.works.add(work);
            }
        }
        onGallerySelectionChangeListener.onGallerySelectionChanged(this.works.size());
    }

    /**
     * If no entry equals work, the list stays unchanged, but the listener is still called with the
     * same size.
     */
    public void remove(LocalWork work) {
        logger.d("remove selection --> " + work);
        for (LocalWork w : works) {
            if (w.equals(work)) {
                work = w;
                break;
            }
        }
        works.remove(work);
        onGallerySelectionChangeListener.onGallerySelectionChanged(works.size());
    }

    public void toggle(LocalWork work) {
        if (contains(work)) {
            logger.d("toggle remove", work.getUrl());
            remove(work);
        } else {
            logger.d("toggle add", work.getUrl());
            add(work);
        }
    }

    public boolean contains(LocalWork work) {
        boolean contains = false;
        if (works.contains(work)) {
            contains = true;
        } else {
            for (LocalWork w : works) {
                if (w.equals(work)) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    public int getSelectedCount() {
        return works.size();
    }

    /**
     * Returns the position found by equals first. Failing that, it returns the first entry with
     * the same URL, such as a different object for the same file, and otherwise -1.
     */
    public int getSelectionIndex(LocalWork work) {
        int index = works.indexOf(work);
        if (index >= 0) {
            return index;
        } else {
            for (int i = 0; i < works.size(); i++) {
                LocalWork w = works.get(i);
                if (w.getUrl().equals(work.getUrl())) {
                    return i;
                }
            }
            return -1;
        }
    }


    public interface OnGallerySelectionChangeListener {

        public void onGallerySelectionChanged(int size);

    }

}
