/*
 * Describes which native player library build to fetch: fixed version strings plus an so_type
 * chosen from the device CPU.
 */
package com.qihoo.video.model;

import com.qihoo.qplayer.CpuUtils;

public class PlayerDownloadParam {
    public final String so_ver = "4.6.6";
    public final String so_ver_code = "83";
    public String so_type;
    /**
     * ARMv7 with NEON gives "arm-v7-neon", ARMv7 without NEON gives "arm-v7", and any other CPU
     * gives "arm-v6".
     */
    public PlayerDownloadParam() {
        CpuUtils.CpuInfo info = CpuUtils.getCpuInfo();
        if(info.hasArmV7) {
            if(info.hasNeon) {
                so_type = "arm-v7-neon";
            } else {
                so_type = "arm-v7";
            }
        } else {
            so_type = "arm-v6";
        }
    }
}
