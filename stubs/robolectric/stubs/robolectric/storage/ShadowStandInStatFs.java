/*
 * Stand-in for the phone's file-system statistics (android.os.StatFs). A phone reports the size and
 * the free space of the storage that holds a path; Robolectric's StatFs reports a file system of no
 * size, with no space free, for each path no test registered. Such a path gets the sizes of the
 * host file system that holds it, where the app's files are; paths a test registers
 * (ShadowStatFs.registerStats) keep the sizes it gave.
 */
package stubs.robolectric.storage;

import android.os.StatFs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@Implements(StatFs.class)
public class ShadowStandInStatFs extends ShadowStatFs {

    private File file;

    @Implementation
    @Override
    protected void __constructor__(String path) {
        file = new File(path);
        super.__constructor__(path);
    }

    @Implementation
    @Override
    protected void restat(String path) {
        file = new File(path);
        super.restat(path);
    }

    /**
     * A path registered with zero blocks counts as unregistered here and gets host sizes, where
     * Robolectric keeps the zeros.
     */
    private boolean registered() {
        return super.getBlockCountLong() > 0;
    }

    /** The nearest part of the path that exists: sizes are those of its file system. */
    private File existing() {
        File existing = file.getAbsoluteFile();
        while (existing != null && !existing.exists()) {
            existing = existing.getParentFile();
        }
        return existing == null ? new File("/") : existing;
    }

    private static int blocks(long blocks) {
        // Clamps at Integer.MAX_VALUE, where Android's int getters cast and can wrap.
        return (int) Math.min(blocks, Integer.MAX_VALUE);
    }

    @Implementation
    @Override
    protected int getBlockSize() {
        return registered() ? super.getBlockSize() : BLOCK_SIZE;
    }

    @Implementation
    @Override
    protected long getBlockSizeLong() {
        return registered() ? super.getBlockSizeLong() : BLOCK_SIZE;
    }

    @Implementation
    @Override
    protected int getBlockCount() {
        return registered() ? super.getBlockCount() : blocks(getBlockCountLong());
    }

    @Implementation
    @Override
    protected long getBlockCountLong() {
        return registered() ? super.getBlockCountLong() : existing().getTotalSpace() / BLOCK_SIZE;
    }

    @Implementation
    @Override
    protected int getFreeBlocks() {
        return registered() ? super.getFreeBlocks() : blocks(getFreeBlocksLong());
    }

    @Implementation
    @Override
    protected long getFreeBlocksLong() {
        return registered() ? super.getFreeBlocksLong() : existing().getFreeSpace() / BLOCK_SIZE;
    }

    @Implementation
    @Override
    protected int getAvailableBlocks() {
        return registered() ? super.getAvailableBlocks() : blocks(getAvailableBlocksLong());
    }

    @Implementation
    @Override
    protected long getAvailableBlocksLong() {
        return registered() ? super.getAvailableBlocksLong() : existing().getUsableSpace() / BLOCK_SIZE;
    }

    @Implementation
    @Override
    protected long getTotalBytes() {
        return registered() ? super.getTotalBytes() : getBlockCountLong() * BLOCK_SIZE;
    }

    @Implementation
    @Override
    protected long getFreeBytes() {
        return registered() ? super.getFreeBytes() : getFreeBlocksLong() * BLOCK_SIZE;
    }

    @Implementation
    @Override
    protected long getAvailableBytes() {
        return registered() ? super.getAvailableBytes() : getAvailableBlocksLong() * BLOCK_SIZE;
    }
}
