/*
 * The host's part that Robolectric leaves out: on a device StatFs measures the file system of a path.
 * Robolectric's StatFs reports 0 blocks for any path not registered by a test, so this shadow registers
 * the real sizes of the path it is asked about. Registered for every run in
 * src/test/resources/robolectric.properties.
 */
package standin;

import android.os.StatFs;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

@Implements(StatFs.class)
public class HostStatFs extends ShadowStatFs {

    @Implementation
    @Override
    protected void __constructor__(String path) {
        measure(path);
        super.__constructor__(path);
    }

    @Implementation
    @Override
    protected void restat(String path) {
        measure(path);
        super.restat(path);
    }

    private static void measure(String path) {
        File file = new File(path);
        // Sizes are cut down to whole blocks of ShadowStatFs.BLOCK_SIZE, and getBlockSize reports
        // that constant, unlike a device, which reports the file system's own block size.
        registerStats(file, (int) (file.getTotalSpace() / BLOCK_SIZE), (int) (file.getFreeSpace() / BLOCK_SIZE),
                (int) (file.getUsableSpace() / BLOCK_SIZE));
    }
}
