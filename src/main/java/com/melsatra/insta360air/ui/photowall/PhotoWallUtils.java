/*
 * Static tables of photo-wall border and background images, as asset paths (strings) and drawable
 * resource ids (ints). Both border tables hold nine entries, starting with a "none" frame. Both
 * background tables hold ten entries listed in the same numbered order, so an index taken from an
 * id table, such as the one the background picker returns, selects the entry at the same index in
 * the path table.
 */
package com.melsatra.insta360air.ui.photowall;

import com.melsatra.insta360air.R;

import java.util.Arrays;
import java.util.List;

public class PhotoWallUtils {
    /**
     * Paths ending in .9.png are nine-patch images, which stretch only in their marked regions.
     */
    public static String[] mBorderPaths = {
            "photowall/frame/wall_ic_photosborder_none.9.png",
            "photowall/frame/wall_ic_photosborder01.9.png",
            "photowall/frame/wall_ic_photosborder02.9.png",
            "photowall/frame/wall_ic_photosborder03.9.png",
            "photowall/frame/wall_ic_photosborder04.9.png",
            "photowall/frame/wall_ic_photosborder05.9.png",
            "photowall/frame/wall_ic_photosborder06.9.png",
            "photowall/frame/wall_ic_photosborder07.9.png",
            "photowall/frame/wall_ic_photosborder08.9.png",
    };

    /**
     * Arrays.asList gives a fixed-size list, so add or remove throw UnsupportedOperationException
     * while set still works. The order starts 06, 02, 01 rather than numerically, and
     * mBackgroundImageList follows the same order.
     */
    public static List<String> mBackgroundPaths = Arrays.asList(
            "photowall/bg/bg06-qipao.jpg",
            "photowall/bg/bg02-pink.jpg",
            "photowall/bg/bg01-jianbian.png",
            "photowall/bg/bg03-wangge.jpg",
            "photowall/bg/bg04-cloud.jpg",
            "photowall/bg/bg05-xuhuan.jpg",
            "photowall/bg/bg07-sky.jpg",
            "photowall/bg/bg08-lemon.jpg",
            "photowall/bg/bg09-wenli.jpg",
            "photowall/bg/bg10-wenli.jpg"

    );

    /**
     * Same order and length as mBorderPaths.
     */
    public static int[] mBorderImageIds = new int[]{
            R.mipmap.wall_ic_photosborder_none,
            R.mipmap.wall_ic_photosborder01,
            R.mipmap.wall_ic_photosborder02,
            R.mipmap.wall_ic_photosborder03,
            R.mipmap.wall_ic_photosborder04,
            R.mipmap.wall_ic_photosborder05,
            R.mipmap.wall_ic_photosborder06,
            R.mipmap.wall_ic_photosborder07,
            R.mipmap.wall_ic_photosborder08
    };


    public static List<Integer> mBackgroundImageList = Arrays.asList(
            R.mipmap.wall_ic_photosbg06,
            R.mipmap.wall_ic_photosbg02,
            R.mipmap.wall_ic_photosbg01,
            R.mipmap.wall_ic_photosbg03,
            R.mipmap.wall_ic_photosbg04,
            R.mipmap.wall_ic_photosbg05,
            R.mipmap.wall_ic_photosbg07,
            R.mipmap.wall_ic_photosbg08,
            R.mipmap.wall_ic_photosbg09,
            R.mipmap.wall_ic_photosbg10
    );
}
