package com.melsatra.insta360air.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads nine-patch images kept in the assets. Assets are not compiled, so a ".9.png" there still
 * carries its one-pixel border of black markers: the top and left markers give the stretchable
 * parts, the bottom and right markers the content padding.
 */
public class NinePatchUtils {

    /**
     * Only fully opaque black is a marker; any other colour, even half-transparent black, is not.
     */
    private static final int MARKER = 0xff000000;
    /**
     * Written for every patch, so no patch is drawn as a single flat colour.
     */
    private static final int NO_COLOR = 0x00000001;

    /**
     * A NinePatchDrawable for a nine-patch asset, a plain BitmapDrawable for any other image;
     * null when the image cannot be decoded.
     */
    public static Drawable decodeDrawableFromAsset(Context context, String assetPath) throws IOException {
        Bitmap bitmap;
        InputStream in = context.getAssets().open(assetPath);
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            return null;
        }
        // A bitmap that already carries a compiled chunk is used as it is, with no border to
        // strip.
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
        }
        // At least 3 by 3 is needed for a border with any content inside it.
        if (!assetPath.endsWith(".9.png") || bitmap.getWidth() < 3 || bitmap.getHeight() < 3) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] top = new int[width - 2];
        int[] bottom = new int[width - 2];
        int[] left = new int[height - 2];
        int[] right = new int[height - 2];
        // Reading starts at x 1 and skips the corner pixels, so marker positions count from the
        // content's first column.
        bitmap.getPixels(top, 0, width - 2, 1, 0, width - 2, 1);
        bitmap.getPixels(bottom, 0, width - 2, 1, height - 1, width - 2, 1);
        // A stride of 1 reads the column into consecutive array slots.
        bitmap.getPixels(left, 0, 1, 0, 1, 1, height - 2);
        bitmap.getPixels(right, 0, 1, width - 1, 1, 1, height - 2);

        List<Integer> xDivs = markerRuns(top);
        List<Integer> yDivs = markerRuns(left);
        int[] xPadding = paddingOf(bottom);
        int[] yPadding = paddingOf(right);
        // Rect takes left, top, right, bottom: the bottom line gives the left and right padding,
        // and the right line gives the top and bottom.
        Rect padding = new Rect(xPadding[0], yPadding[0], xPadding[1], yPadding[1]);

        // The one-pixel border is cut off, which matches the content-relative positions found
        // above.
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, width - 2, height - 2);
        bitmap.recycle();
        return new NinePatchDrawable(context.getResources(), content, buildChunk(xDivs, yDivs, padding), padding, null);
    }

    /**
     * Start and end (exclusive) of every run of markers, in pixels of the content.
     */
    private static List<Integer> markerRuns(int[] line) {
        List<Integer> divs = new ArrayList<>();
        boolean inRun = false;
        for (int i = 0; i < line.length; i++) {
            boolean marker = line[i] == MARKER;
            if (marker != inRun) {
                // Each change between marker and non-marker adds a boundary, e.g. [_, M, M, _, M]
                // gives 1, 3, 4, 5. The list is always of even length.
                divs.add(i);
                inRun = marker;
            }
        }
        if (inRun) {
            divs.add(line.length);
        }
        return divs;
    }

    /**
     * Padding before and after the marked content area; none when the line has no marker.
     */
    private static int[] paddingOf(int[] line) {
        int first = -1;
        int last = -1;
        for (int i = 0; i < line.length; i++) {
            if (line[i] == MARKER) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        // For example, a line of 10 with markers from 2 to 6 gives a padding of 2 before and 3
        // after.
        return first < 0 ? new int[]{0, 0} : new int[]{first, line.length - 1 - last};
    }

    /**
     * The serialized nine-patch chunk: a header of flags, counts, offsets and padding, then the
     * x and y divisions and one colour hint per patch.
     */
    private static byte[] buildChunk(List<Integer> xDivs, List<Integer> yDivs, Rect padding) {
        int numColors = (xDivs.size() + 1) * (yDivs.size() + 1);
        // The header is 4 one-byte fields plus 7 ints, which is 32 bytes.
        int headerSize = 32;
        int xDivsOffset = headerSize;
        int yDivsOffset = xDivsOffset + xDivs.size() * 4;
        int colorsOffset = yDivsOffset + yDivs.size() * 4;
        // Native order is used because the chunk is read in-process. For example, 2 x divisions
        // and 2 y divisions give 9 colours and 32 + 8 + 8 + 36 = 84 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(colorsOffset + numColors * 4).order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        // Counts are stored in one byte each, so each holds at most 255, and that includes the
        // colour count.
        buffer.put((byte) xDivs.size());
        buffer.put((byte) yDivs.size());
        buffer.put((byte) numColors);
        buffer.putInt(xDivsOffset);
        buffer.putInt(yDivsOffset);
        // The chunk stores padding as left, right, top, bottom, not in Rect's order.
        buffer.putInt(padding.left);
        buffer.putInt(padding.right);
        buffer.putInt(padding.top);
        buffer.putInt(padding.bottom);
        buffer.putInt(colorsOffset);
        for (int x : xDivs) {
            buffer.putInt(x);
        }
        for (int y : yDivs) {
            buffer.putInt(y);
        }
        for (int i = 0; i < numColors; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }
}
