package com.melsatra.insta360air.images_selector.models;

/**
 * One picture on the device offered by the image selector. Two items are the same picture when
 * their paths are equal.
 */
public class ImageItem {

    public String path;
    public String name;
    public long time;

    public ImageItem(String name, String path, long time) {
        this.name = name;
        this.path = path;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        // Only the path counts; name and time are ignored. An item with a null path matches no
        // item.
        return o instanceof ImageItem && path != null && path.equals(((ImageItem) o).path);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal paths give equal hashes.
        return path == null ? 0 : path.hashCode();
    }
}
