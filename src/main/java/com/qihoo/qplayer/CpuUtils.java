/*
 * Answers CPU questions for choosing a player build. getCpuInfo fills a small flag object from the
 * ABI list and, only when that is not enough, from /proc/cpuinfo; isSupport gives the overall
 * answer.
 */
package com.qihoo.qplayer;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Tells which build of the player library fits the CPU.
 */
public class CpuUtils {

    public static class CpuInfo {
        public boolean hasArmV7;
        public boolean hasNeon;
    }

    /**
     * ARMv7 comes from the ABIs the device runs; NEON is always there on arm64 and is read from the
     * "Features" line of /proc/cpuinfo on 32-bit ARM.
     */
    public static CpuInfo getCpuInfo() {
        CpuInfo info = new CpuInfo();
        // Build.SUPPORTED_ABIS lists every ABI the device runs; arm64 sets both flags, and no
        // later entry clears them.
        for (String abi : Build.SUPPORTED_ABIS) {
            if ("arm64-v8a".equals(abi)) {
                info.hasArmV7 = true;
                info.hasNeon = true;
            } else if ("armeabi-v7a".equals(abi)) {
                info.hasArmV7 = true;
            }
        }
        // The file is read only for 32-bit ARM without a NEON answer yet; devices that are not ARM
        // keep both flags false.
        if (info.hasArmV7 && !info.hasNeon) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // neon must follow a space, as it does in the space-separated feature list; a
                    // read error leaves NEON false.
                    if (line.startsWith("Features") && line.contains(" neon")) {
                        info.hasNeon = true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return info;
    }

    /**
     * Playback runs on the platform's android.media.MediaPlayer, which every CPU has.
     */
    public static boolean isSupport() {
        return true;
    }
}
