/*
 * Holds the state of a preview screen in one shared, lazily created instance: the list of works,
 * the work now shown and the gallery selection. setSelection and setWorks must be called before
 * the count, index and toggle methods, because those methods use the stored objects without a null
 * check. Position and selection queries are answered relative to currentWork.
 */
package com.melsatra.insta360air.service.display;

import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.gallery.GallerySelection;

import java.util.List;

public class PreviewManager {

    private static PreviewManager instance;

    private GallerySelection selection;

    private List<LocalWork> works;
    private LocalWork currentWork;

    public static PreviewManager getInstance() {
        if (instance == null) {
            instance = new PreviewManager();
        }
        return instance;
    }

    public GallerySelection getSelection() {
        return selection;
    }

    public void setSelection(GallerySelection selection) {
        this.selection = selection;
    }

    public int getSelectedCount() {
        return selection.getSelectedCount();
    }

    /**
     * Gives the position of the shown work in works, matched by equals, or -1 when it is not in
     * the list.
     */
    public int getSelectedIndex() {
        return works.indexOf(currentWork);
    }

    public List<LocalWork> getWorks() {
        return works;
    }

    public void setWorks(List<LocalWork> works) {
        this.works = works;
    }

    public int getTotalCount() {
        return works.size();
    }

    public LocalWork getCurrentWork() {
        return currentWork;
    }

    public void setCurrentWork(LocalWork currentWork) {
        this.currentWork = currentWork;
    }

    /**
     * Adds the shown work to the selection, or removes it if it is already there; the selection
     * then tells its listener the new size.
     */
    public void toggleCurrentWorkSelection() {
        if (selection.contains(currentWork)) {
            selection.remove(currentWork);
        } else {
            selection.add(currentWork);
        }
    }

    public int getCurrentWorkSelectionIndex() {
        return selection.getSelectionIndex(currentWork);
    }
}
