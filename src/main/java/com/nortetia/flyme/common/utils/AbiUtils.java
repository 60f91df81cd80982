/*
 * Reports "arm64" when the primary ABI or any supported ABI name contains "arm64", and "arm" on
 * every other device, x86 included.
 */
package com.nortetia.flyme.common.utils;

import android.os.Build;

public class AbiUtils {

    //获取CPU类型，返回arm或者arm64
    public static String getCpuAbi() {
        if (Build.CPU_ABI.contains("arm64")) {
            return "arm64";
        }
        for (String cpuAbi : Build.SUPPORTED_ABIS) {
            if (cpuAbi.contains("arm64")) {
                return "arm64";
            }
        }
        return "arm";
    }

}
