package com.melsatra.insta360air.images_selector.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of pictures in the image selector: its name, its path, the picture shown as its cover
 * and the pictures found in it.
 */
public class FolderItem {

    public String name;
    public String path;
    /**
     * May be null when no picture is known for the folder yet.
     */
    public String coverImagePath;
    /**
     * The image grid shows this very list; a removal here shows in the grid once its adapter is
     * notified.
     */
    public List<ImageItem> images = new ArrayList<>();

    public FolderItem(String name, String path, String coverImagePath) {
        this.name = name;
        this.path = path;
        this.coverImagePath = coverImagePath;
    }

    public void addImageItem(ImageItem imageItem) {
        images.add(imageItem);
    }
}
