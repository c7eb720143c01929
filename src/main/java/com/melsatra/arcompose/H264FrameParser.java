package com.melsatra.arcompose;

public class H264FrameParser {


    private static final int ERROR_INVALID_DATA = -1;
    private static final int ERROR_NAL_TYPE = -2;
    private static final int ERROR_NO_IDR = -3;
    private static final int ERROR_NOT_MPEG4 = -4;

    /**
     * Returns the bytes before the first non-SPS/PPS NAL unit (its 4-byte start code included), or
     * null when the parse fails or that unit starts at offset 0.
     */
    public static byte[] getExtradata(byte[] data) {
        int len = parseFrame(data);
        if (len <= 0) {
            return null;
        } else {
            byte[] extradata = new byte[len];
            System.arraycopy(data, 0, extradata, 0, len);
            return extradata;
        }
    }

    /**
     * Returns the extradata length on success, or one of the negative ERROR_ codes; the buffer
     * must open with a 4-byte start code followed by an SPS.
     */
    private static int parseFrame(byte[] data){
        int error = ERROR_INVALID_DATA;
        int hasSpsPps = 0x00;
        if (data == null || data.length < 5) {
            return error;
        }
        if (data[0] != 0x00 || data[1] != 0x00 || data[2] != 0x00 || data[3] != 0x01 || (data[4] & 0x1f) != 0x07) {
            return ERROR_NAL_TYPE;
        }
        if (data[0] == 0x00 && data[1] == 0x00 && data[2] == 0x01 && (data[3] & 0x1f) == 0x07) {
            return ERROR_NAL_TYPE;
        }
        // Only 3-byte start codes are matched, so a 4-byte one is found one byte in, at its last
        // three bytes.
        for (int i = 0; i < data.length - 3 && error == ERROR_INVALID_DATA; i++) {
            if (data[0 + i] == 0x00 && data[1 + i] == 0x00 && data[2 + i] == 0x01) {
                switch (data[3 + i] & 0x1f) {
                    case 0x07:      // sps
                        hasSpsPps |= 0x01;
                        break;
                    case 0x08:      // pps
                        hasSpsPps |= 0x02;
                        break;
                    default:
                        // Any other NAL type seen before both SPS (bit 0x01) and PPS (bit 0x02)
                        // have been found fails the whole parse.
                        if (hasSpsPps != 0x03) {
                            return ERROR_NOT_MPEG4;
                        }
                        // stops scanning; the first non-SPS/PPS start code wins
                        error = i;
                        break;
                }
            }
        }

        // No NAL unit other than SPS or PPS was found, so there is nothing to cut the extradata
        // off at.
        if (error == ERROR_INVALID_DATA) {
            error = ERROR_NO_IDR;
        } else {
            // For example, with SPS and PPS taking 20 bytes, the next unit's 3-byte code matches
            // at 21, its leading zero at 20 moves the offset back to 20, and 20 bytes are
            // returned.
            int offset = error;
            // include the leading zero of a 4-byte start code
            if (data[offset - 1] == 0x00) {
                offset -= 1;
            }
            error = offset;
        }

        return error;
    }
}
