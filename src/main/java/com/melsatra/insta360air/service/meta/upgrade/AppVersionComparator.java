/*
 * Orders version strings of three dot-separated numbers by comparing the parts numerically from
 * left to right, so 1.2.5 sorts before 1.10.0.
 */
package com.melsatra.insta360air.service.meta.upgrade;

import java.util.Comparator;

public class AppVersionComparator implements Comparator<String> {

    @Override
    public int compare(String lhs, String rhs) {
        Long[] versionLHS = parseVersion(lhs);
        Long[] versionRHS = parseVersion(rhs);
        // The first differing part decides and equal parts fall through; malformed inputs both
        // count as 0.0.0 and so compare equal.
        for (int i = 0; i < versionLHS.length; i++) {
            if (versionLHS[i] < versionRHS[i]) {
                return -1;
            } else if (versionLHS[i] > versionRHS[i]) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * 返回点分3个数字的版本表示，如 1.0.0，1.2.5，目前没有支持以逗号和英文分隔
     * 如果版本号不合法，则返回为 0，0，0
     */
    private Long[] parseVersion(String version) {
        Long[] result = new Long[3];
        boolean isLegal = true;
        if (version == null) {
            isLegal = false;
        }
        String[] nums = version == null ? new String[0] : version.split("\\.");
        if (nums.length != 3) {
            isLegal = false;
        }
        try {
            // A four-part version overflows the three-slot array; the resulting exception is
            // caught here and the result becomes 0.0.0.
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
        return result;
    }

}
