/*
 * Turns a lens count, type code and version into a FishEyeMode whose lenses all share one concrete
 * lens class, picked by comparing the code with LENSTYPE values.
 */
package com.melsatra.insta360.arutils.vo;

import android.util.Log;

public class FishEyeModeFactory {
    public static FishEyeMode create(int lenCount, int lenType, int version) {
        // Each lens gets the type code as its lenVersion and the version as its offsetVersion;
        // each slot is a separate instance, so per-lens setters don't share state.
        FishEyeLensBase fishEyeLens[] = new FishEyeLensBase[lenCount];
        if (lenType == LENSTYPE.B_HUAKE.getType()) {
            for (int i = 0; i < lenCount; i++) {
                fishEyeLens[i] = new HuakeBLens(lenType, version);
            }
        } else if (lenType == LENSTYPE.C_HUAKE.getType()) {
            for (int i = 0; i < lenCount; i++) {
                fishEyeLens[i] = new HuakeCLens(lenType, version);
            }
        } else if (lenType == LENSTYPE.ATOM.getType()) {
            for (int i = 0; i < lenCount; i++) {
                fishEyeLens[i] = new AtomLens(lenType, version);
            }
        }else if (lenType == LENSTYPE.HONGJING.getType()) {
            for (int i = 0; i < lenCount; i++) {
                fishEyeLens[i] = new HongjingLens(lenType, version);
            }
        } else if (lenType == LENSTYPE.AIR.getType()) {
            for (int i = 0; i < lenCount; i++) {
                fishEyeLens[i] = new AirLens(lenType, version);
            }
        }
        else if (lenType == LENSTYPE.AIR2.getType()) {
            for (int i = 0; i < lenCount; i++) {
                fishEyeLens[i] = new Air2Lens(lenType, version);
            }
        } else if (lenType == LENSTYPE.ONE.getType()) {
            for (int i = 0; i < lenCount; i++) {
                fishEyeLens[i] = new OneLens(lenType, version);
            }
        } else {
            // Codes with no branch, such as THETA's 1 or C_LIANCHUANG's 6, only log, leaving every
            // array slot null.
            Log.e("error", "unsupport type!!");
        }

        return new FishEyeMode(lenCount, fishEyeLens);
    }
}
