/*
 * Models a settings entry that offers a list of options, one of which is selected.
 * getInstanceForId builds one subclass per known id and hands back that same object on later
 * calls, so every caller shares its selection state. Each subclass fills its options and picks the
 * starting choice from inside the base constructor, then supplies labels, enablement and selection
 * through the overridable methods.
 */
package com.melsatra.insta360air.service.setting.selection_items;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SelectionItem {

    private static Map<Integer, SelectionItem> cache = new HashMap<>();

    public static SelectionItem getInstanceForId(int id) {
        SelectionItem selectionItem = cache.get(id);
        if (selectionItem == null) {
            // Ids without a matching case produce null; because the map then still returns null
            // for them, they go through generateItem again on every call.
            selectionItem = generateItem(id);
            cache.put(id, selectionItem);
        }
        return selectionItem;
    }

    private static SelectionItem generateItem(int id) {
        switch (id) {
            case Ids.storage_location:
                return new SelectionItem_storage_location();
            case Ids.fb_youtube_share_quality:
                return new SelectionItem_fb_youtube_share_quality();
            case Ids.image_share_quality:
                return new SelectionItem_image_share_quality();
            case Ids.language:
                return new SelectionItem_language();
        }
        return null;
    }

    public interface Ids {
        int storage_location = 0;

        int fb_youtube_share_quality = 17;
        int image_share_quality = 18;
        int language = 16;
    }

    protected Integer id;
    protected String title;
    protected List<Object> options;
    protected Object selectedOption;

    /**
     * initOptions and initSelectedOption run here, before the subclass constructor body, so they
     * cannot rely on fields that the subclass assigns in its own constructor, such as id.
     */
    public SelectionItem() {
        options = new ArrayList<>();
        initOptions(options);
        selectedOption = initSelectedOption();
    }

    protected abstract void initOptions(List<Object> options);
    public abstract String getDisplayValue(Object object);

    protected Object initSelectedOption() {
        return options == null || options.size() == 0 ? null : options.get(0);
    }

    public void onOptionSelected(Object option) {
        selectedOption = option;
    }

    public boolean isEnabled(Object option) {
        return true;
    }

    public String getSubDisplayValue(Object object) {
        return "";
    }

    /**
     * Compares by reference, so only the exact object held in selectedOption matches; choices
     * taken from the options list meet this.
     */
    public boolean isOptionSelected(Object option) {
        return selectedOption == option;
    }

    public Object getSelectedOption() {
        return selectedOption;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<Object> getOptions() {
        return options;
    }
}
