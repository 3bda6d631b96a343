/*
 * The host's part that Robolectric leaves out: a device has a mounted primary storage volume, which
 * StorageManager lists (HostStatFs measures it). Robolectric lists none, so this shadow lists one when none
 * is there: the folder of the system property "qihoo.video.sdcard" (a mount point, since the app checks
 * /proc/mounts; .ci/run mounts a tmpfs there), else Robolectric's external storage folder.
 * Registered for every run in src/test/resources/robolectric.properties.
 */
package standin;

import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;

@Implements(StorageManager.class)
public class HostStorage extends ShadowStorageManager {

    @Implementation
    @Override
    public StorageVolume[] getVolumeList() {
        StorageVolume[] volumes = super.getVolumeList();
        if (volumes.length > 0) {
            return volumes;
        }
        File path = new File(System.getProperty("qihoo.video.sdcard", Environment.getExternalStorageDirectory().getPath()));
        // Unlike a device, which reports each volume's own kind and state, this volume is always
        // primary, emulated and mounted, even when the folder is missing.
        return new StorageVolume[] {new StorageVolumeBuilder("primary", path, "sdcard", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build()};
    }
}
