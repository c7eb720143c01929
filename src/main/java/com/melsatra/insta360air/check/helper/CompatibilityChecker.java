/*
 * Decides whether the camera's firmware matches a locally cached list of compatible firmware
 * versions, stored as a JSON array of strings in compatibility.json under the firmware cache
 * directory. updateLocalCompatibility writes that list and clearLocalCompatibility deletes it.
 * isCompatible reads the list, and getUncompatibleSituation uses its last entry to choose between
 * asking for a firmware update or an app update.
 */
package com.melsatra.insta360air.check.helper;

import com.alibaba.fastjson.JSONArray;
import com.melsatra.insta360air.app.AppDirs;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.camera.FirmwareVersionValidator;
import com.melsatra.insta360air.service.meta.upgrade.FirmwareVersionComparator;
import com.melsatra.insta360air.util.FileKit;

import java.io.File;
import java.util.List;

public class CompatibilityChecker {

    public static final int UPDATE_FIRMWARE = 0;
    public static final int UPDATE_APP = 1;
    public static final int UPDATE_NONE = -1;

    public static boolean isCompatible(AirCamera airCamera) {
        String version = airCamera.getCameraInfo().mFirmwareVersionName;

        File file = getLocalCompatibilityFile();

        boolean compatible = false;
        boolean valid = false;
        if (file.exists()) {
            String str = FileKit.readFileContent(file);
            JSONArray array = JSONArray.parseArray(str);
            for (int i = 0; i < array.size(); i++) {
                String v = array.getString(i);
                valid = valid || isValidFirmwareVersion(v);
                if (v.equals(version)) {
                    compatible = true;
                    break;
                }
            }
        }

        // A missing file, or a list in which no entry passes the validator, also counts as
        // compatible. Example: with two entries that both pass the validator and a camera version
        // equal to neither, valid ends true and compatible false, so the result is false.
        return compatible || !valid;
    }

    public static int getUncompatibleSituation(AirCamera airCamera) {
        String version = airCamera.getCameraInfo().mFirmwareVersionName;

        File file = getLocalCompatibilityFile();

        // The file is read without an existence check and its last entry is taken, so a present,
        // non-empty array is needed here; the order written by updateLocalCompatibility decides
        // which entry that is.
        String str = FileKit.readFileContent(file);
        JSONArray array = JSONArray.parseArray(str);
        String v = array.getString(array.size() - 1);

        FirmwareVersionComparator comparator = new FirmwareVersionComparator();
        return isValidFirmwareVersion(v) ? comparator.compare(version, v) < 0 ? UPDATE_FIRMWARE : UPDATE_APP : UPDATE_NONE;
    }

    public static File getLocalCompatibilityFile() {
        return new File(AppDirs.localFirmwareCache(), "compatibility.json");
    }

    public static void updateLocalCompatibility(List<String> compatibility) {
        JSONArray array = new JSONArray();
        for (String s : compatibility) {
            array.add(s);
        }
        File file = getLocalCompatibilityFile();
        FileKit.writeFileContent(file, array.toJSONString());
    }

    public static void clearLocalCompatibility() {
        File file = getLocalCompatibilityFile();
        file.delete();
    }

    private static boolean isValidFirmwareVersion(String str) {
        return FirmwareVersionValidator.isValid(str);
    }

}
