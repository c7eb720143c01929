/*
 * Converts between the packed gyroData bytes of PBGyroData and a list of GyroInfo records, each
 * exactly 56 bytes long.
 */
package com.melsatra.insta360.arutils.protobuf;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class PBUtils {

    public static List<GyroInfo> toList(ByteString gyroData) {

        List<GyroInfo> list;

        if (gyroData == null) {
            list = new ArrayList<>();
        } else {

            list = new ArrayList<>();
            // Integer division drops any trailing partial record. For example, 120 bytes give 2
            // records, and the last 8 bytes are ignored. A null input gives an empty list.
            int count = gyroData.size() / 56;

            for (int i = 0; i < count; i++) {
                list.add(GyroInfo.parse(gyroData.substring(i * 56, (i + 1) * 56)));
            }
        }

        return list;
    }

    public static ByteString toByteString(List<GyroInfo> list) {

        ByteString result;

        if (list == null) {
            result = ByteString.EMPTY;
        } else {

            // Only the first 56 bytes of each toBytes() result are copied, so each record must
            // return at least 56 bytes. A null list gives empty bytes.
            byte[] datas = new byte[list.size() * 56];

            for (int i = 0; i < list.size(); i++) {
                byte[] data = list.get(i).toBytes();
                for (int j = 0; j < 56; j++) {
                    datas[i * 56 + j] = data[j];
                }
            }

            result = ByteString.of(datas);
        }

        return result;
    }
}
