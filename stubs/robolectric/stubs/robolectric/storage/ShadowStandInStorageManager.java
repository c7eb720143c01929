/*
 * Stand-in for the phone's storage volumes behind android.os.storage.StorageManager. A phone always
 * has its primary shared storage; Robolectric's StorageManager starts with no volume at all. Until a
 * test adds volumes of its own (addStorageVolume), the list holds the primary volume: emulated, not
 * removable, at Environment.getExternalStorageDirectory(), in Environment's storage state.
 */
package stubs.robolectric.storage;

import android.os.Environment;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;

@Implements(StorageManager.class)
public class ShadowStandInStorageManager extends ShadowStorageManager {

    @Implementation
    @Override
    public StorageVolume[] getVolumeList() {
        StorageVolume[] added = super.getVolumeList();
        return added.length > 0 ? added : new StorageVolume[] {primaryVolume()};
    }

    private static StorageVolume primaryVolume() {
        UserHandle owner = UserHandle.getUserHandleForUid(Process.myUid());
        // The description is fixed English text here, where Android gives a localized label.
        return new StorageVolumeBuilder("emulated", Environment.getExternalStorageDirectory(), "Internal shared storage",
                owner, Environment.getExternalStorageState())
                .setIsPrimary(true)
                .setIsEmulated(true)
                .setIsRemovable(false)
                .build();
    }
}
