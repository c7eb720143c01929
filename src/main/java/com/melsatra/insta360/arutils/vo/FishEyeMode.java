/*
 * Groups one setup's lenses and builds them from an underscore-separated calibration string.
 * parseOffset reads the count and trailing fields, gets lenses of one type from
 * FishEyeModeFactory, then fills each lens's radius, center and angles from its six values.
 */
package com.melsatra.insta360.arutils.vo;

import android.text.TextUtils;

import com.melsatra.insta360.arutils.utils.Insta360Log;

public class FishEyeMode {
    private int lensCount;//镜头数量
    private IFishEyeLens[] lenses;

    public FishEyeMode(int lensCount, IFishEyeLens[] lenses) {
        // Counts of zero or less are stored as 1.
        this.lensCount = Math.max(lensCount, 1);
        this.lenses = lenses;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (lenses != null) {
            for (int i = 0; i < lenses.length; i++) {
                sb.append(" " + (i + 1) + ":");
                sb.append(lenses[i].toString());
            }
        }
        return "FishEyeTextureVO[  mCount:" + lensCount + " mLens:" + sb.toString() + "]";
    }

    public int getLensCount() {
        return lensCount;
    }

    public IFishEyeLens getLens(int lensIndex) {
        // Checked against lensCount; indexes such as -1 or lensCount return null rather than
        // throwing.
        if (lensIndex >= 0 && lensIndex < getLensCount()) {
            return lenses[lensIndex];
        }
        return null;
    }

    //0:镜头数量
    //每个镜头6项: R, centerX, centerY, yaw, pitch, roll
    //之后: 原始宽, 原始高, 可选的 (version << 8 | lenType)
    public static FishEyeMode parseOffset(String conf) {
        String offsets[] = conf.split("_");
        int lenCount = Integer.parseInt(offsets[0]);
        // For lenCount 2 this needs at least 15 tokens: count, twelve lens values, width and
        // height; fewer returns null. Non-numeric tokens throw NumberFormatException.
        if (offsets.length < (3 + lenCount * 6)) {
            return null;
        }
        float radius = 0f;
        float offsetX = 0f;
        float offsetY = 0f;
        float y = 0f;
        float p = 0f;
        float r = 0f;
        // At indexes 13 and 14 when lenCount is 2, and applied to every lens alike.
        int origin = Integer.parseInt(offsets[1 + lenCount * 6]);
        int weight = Integer.parseInt(offsets[2 + lenCount * 6]);
        int lenType = LENSTYPE.B_HUAKE.getType();
        int version = 1;
        // The optional token holds version in bits 8 to 15 and lens type in bits 0 to 7, so 523
        // gives type 11 and version 2.
        if ((offsets.length > (3 + lenCount * 6)) && !TextUtils.isEmpty(offsets[3 + lenCount * 6])) {
            Insta360Log.i("arlog", "conf:" + conf);
            String real = offsets[3 + lenCount * 6].trim();
            int type = Integer.parseInt(real);
            lenType = type & 0x00FF;
            version = (type >> 8) & 0x00FF;
            // A token such as 13 has no version byte, so version becomes 1, as when the token is
            // absent.
            if (version == 0) {
                version = 1;
            }
        }
        FishEyeMode fishEyeMode = FishEyeModeFactory.create(lenCount, lenType, version);
        for (int i = 0; i < lenCount; i++) {
            IFishEyeLens fishEyeLens = fishEyeMode.getLens(i);
            radius = Float.parseFloat(offsets[1 + i * 6]);
            offsetX = Float.parseFloat(offsets[2 + i * 6]);
            offsetY = Float.parseFloat(offsets[3 + i * 6]);
            y = Float.parseFloat(offsets[4 + i * 6]);
            p = Float.parseFloat(offsets[5 + i * 6]);
            r = Float.parseFloat(offsets[6 + i * 6]);
            fishEyeLens.setCenterR(radius);
            fishEyeLens.setCenterX(offsetX);
            fishEyeLens.setCenterY(offsetY);
            fishEyeLens.setYawAngle(y);
            fishEyeLens.setPitchAngle(p);
            fishEyeLens.setRollAngle(r);
            fishEyeLens.setOriginWidth(origin);
            fishEyeLens.setOriginHeight(weight);
        }
        return fishEyeMode;
    }

}
