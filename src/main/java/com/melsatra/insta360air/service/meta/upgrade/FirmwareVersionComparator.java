/*
 * Orders firmware version strings that contain the PCBv marker by turning each into three numbers
 * and comparing those from left to right.
 */
package com.melsatra.insta360air.service.meta.upgrade;

import java.util.Comparator;

public class FirmwareVersionComparator implements Comparator<String> {

    @Override
    public int compare(String firmwareVersion1, String firmwareVersion2) {
        // A first argument with the marker ranks above a second one without it; a first argument
        // without the marker always ranks lower, whatever the second holds.
        if (firmwareVersion1.contains("PCBv")) {
            if (firmwareVersion2.contains("PCBv")) {
                Long[] versionLHS = parseVersion(firmwareVersion1);
                Long[] versionRHS = parseVersion(firmwareVersion2);
                for (int i = 0; i < versionLHS.length; i++) {
                    if (versionLHS[i] < versionRHS[i]) {
                        return -1;
                    } else if (versionLHS[i] > versionRHS[i]) {
                        return 1;
                    }
                }
                return 0;
            } else {
                return 1;
            }
        } else {
            return -1;
        }
    }

    /**
     * 点分数字
     */
    private Long[] parseVersion(String version) {
        boolean isLegal = true;
        if (version == null) {
            isLegal = false;
        }
        Long[] result = new Long[3];
        // Drops the first character, strips PCBv and every dot, then turns underscores into
        // separators: for example XPCBv1_2_3 becomes 1.2.3 and parses to 1, 2, 3, while
        // XPCBv1.0_2_3 gives 10, 2, 3.
        String[] nums = version.substring(1).replace("PCBv", "").replace(".", "").replace("_", ".").split("\\.");
        if (nums.length != 3) {
            isLegal = false;
        }
        try {
            for (int i = 0; i < nums.length; i++) {
                result[i] = Long.parseLong(nums[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isLegal = false;
        }
        if (!isLegal) {
            result = new Long[]{0L, 0L, 0L};
        }
        for (int i = 0; i < 3; i++) {
            System.out.println("fuck " + i + " - " + result[i]);
        }
        return result;
    }

}
