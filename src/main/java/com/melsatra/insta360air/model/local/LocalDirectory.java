/*
 * Models one gallery folder as a list of local works kept sorted by descending compare key. Two
 * static singletons exist: a TOTAL directory with no file that merges the works of its included
 * directories, and an Air Photo directory under the storage path. For TOTAL, call
 * setIncludeDirectories before loadDirWorks. filterVideo and resumeVideo share cacheList and work
 * as a pair around the same works list.
 */
package com.melsatra.insta360air.model.local;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.work.LocalWorkSearch;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

// sdcard：
//      1. Air Photo
//      2. Others
public class LocalDirectory {
    public static LocalDirectory instance_total;    // 所有作品
    public static LocalDirectory instance_instaAir; // 来自InstaAir的照片
    private int type;
    private File self;
    /**
     * Only ever set on the TOTAL instance, and stays null until setIncludeDirectories runs.
     */
    private List<LocalDirectory> includeDirectories;
    private List<LocalWork> works = new ArrayList<LocalWork>();
    /**
     * Full snapshot taken by filterVideo, put back and cleared by resumeVideo.
     */
    private List<LocalWork> cacheList;

    private interface Type {
        int TOTAL = 0, AIR_PHOTO = 1, OTHERS = 9;
    }

    private LocalDirectory(File thisDir, int type) {
        this.type = type;
        this.self = thisDir;
    }

    public LocalDirectory(File aDir, List<File> vidList) {
        this(aDir, Type.OTHERS);
        setWorkFiles(vidList);
    }

    public static LocalDirectory totalFiles() {
        if (instance_total == null) {
            // The TOTAL instance has a null file, so getDirName relies on its own TOTAL case and
            // never calls self.getName() for it.
            instance_total = new LocalDirectory(null, Type.TOTAL);
        }
        return instance_total;
    }

    public static LocalDirectory instaAir() {
        return instaAir(false);
    }

    /**
     * Only a true argument builds the instance, and each such call replaces the previous one;
     * until the first true call this returns null.
     */
    public static LocalDirectory instaAir(boolean firstLoad) {
        if (firstLoad) {
            File dir = new File(SystemUtils.getCurrentStoragePath(), "/Insta360Air/galleryOriginal");
            instance_instaAir = new LocalDirectory(dir, Type.AIR_PHOTO);
        }
        return instance_instaAir;
    }

    /**
     * 仅对TOTAL有效
     *
     * @param dirs
     */
    public void setIncludeDirectories(List<LocalDirectory> dirs) {
        // For any other type the call is ignored and the existing list stays untouched.
        if (isTotalFiles()) {
            includeDirectories = new ArrayList<LocalDirectory>();
            if (dirs != null)
                for (LocalDirectory dir : dirs) {
                    // 把自己剔除,避免重复遍历
                    if (!dir.equals(this)) {
                        includeDirectories.add(dir);
                    }
                }
        }
    }

    public boolean isTotalFiles() {
        return type == Type.TOTAL;
    }

    public File getDirFile() {
        return self;
    }

    public String getDirName() {
        String name;
        switch (type) {
            case Type.TOTAL:
                name = StrKit.getString(R.string.all);
                break;
            case Type.AIR_PHOTO:
                name = "Air Photo";
                break;
            default:
                name = self.getName();
                break;
        }
        return name;
    }

    public int getChildrenCount() {
        // TOTAL always reports zero, even after loadDirWorks has filled its merged list.
        return Type.TOTAL == type ? 0 : (works == null ? 0 : works.size());
    }

    public List<LocalWork> getWorks() {
        return works;
    }

    public void setWorks(List<LocalWork> list) {
        works = list != null ? list : new ArrayList<LocalWork>();
        // The sort works in place, so a list passed in by the caller is itself reordered.
        Collections.sort(works, new GalleryWorksComparator());
    }

    public void insertWork(LocalWork work) {
        works.add(work);
        // Every insert re-sorts the whole list, so works stays in descending key order.
        Collections.sort(works, new GalleryWorksComparator());
    }

    public void removeWork(LocalWork work) {
        works.remove(work);
    }

    public void setWorkFiles(List<File> files) {
        ArrayList<LocalWork> list = new ArrayList<LocalWork>();
        // files must not be null, since the loop iterates it directly.
        for (File file : files)
            list.add(new LocalWork(file));
        setWorks(list);
    }

    // TOTAL 合并所有包含目录的作品,其他目录从文件系统加载
    public void loadDirWorks() {
        LocalWorkSearch search = LocalWorkSearch.getInstance();
        if (isTotalFiles()) {
            // Without included directories, TOTAL keeps whatever works it already had.
            if (includeDirectories != null) {
                List<LocalWork> list = new ArrayList<LocalWork>();
                for (LocalDirectory dir : includeDirectories) {
                    // Each included directory reloads from the file system first, so the merged
                    // list reflects their current files.
                    dir.loadDirWorks();
                    list.addAll(dir.getWorks());
                }
                setWorks(list);
            }
        } else {
            setWorkFiles(search.listPanoFiles(self));
        }
    }

    public LocalWork getWorkAt(int posi) {
        return works.get(posi);
    }

    public void filterVideo() {
        // The copy is taken before removal so resumeVideo can restore videos; a second call
        // without resumeVideo would snapshot the already-filtered list.
        cacheList = new ArrayList<>(works);
        Iterator<LocalWork> iterator = works.iterator();
        while (iterator.hasNext()) {
            LocalWork work = iterator.next();
            if (work.isVideo() || work.isSampleVideoThumb()) {
                iterator.remove();
            }
        }
    }

    public void resumeVideo() {
        // Without a prior filterVideo, cacheList is null and nothing changes.
        if (works != null && cacheList != null) {
            works.clear();
            works.addAll(cacheList);
            cacheList = null;
        }
    }

    public void replaceSampleVideo(LocalWork localWork) {
        // Only the first sample-video thumbnail is swapped, with no re-sort; if none exists the
        // list is unchanged.
        for (int i = 0; i < works.size(); i++) {
            LocalWork localWork1 = works.get(i);
            if (localWork1.isSampleVideoThumb()) {
                works.set(i, localWork);
                break;
            }
        }
    }

    // 按 compareKey 降序排列
    private class GalleryWorksComparator implements Comparator<LocalWork> {
        /**
         * Example with keys 5 and 3: Long.compare(3, 5) returns -1, so the work with key 5 sorts
         * first.
         */
        @Override
        public int compare(LocalWork lhs, LocalWork rhs) {
            // Returns -1 when lhs has the strictly larger key, 0 for equal keys and 1 otherwise.
            return Long.compare(rhs.getCompareKey(), lhs.getCompareKey());
        }
    }

    /**
     * Equal when types match and the files are both null or equal under File.equals.
     */
    public boolean equals(Object o) {
        return o != null && o instanceof LocalDirectory
                && ((LocalDirectory) o).type == type
                && (((LocalDirectory) o).self == self || (((LocalDirectory) o).self != null && ((LocalDirectory) o).self.equals(self)));
    }
}
