/*
 * Lists the lens kinds, each with a display name and the integer code that parseOffset reads from
 * the low byte and the factory matches.
 */
package com.melsatra.insta360.arutils.vo;

public enum LENSTYPE {
    C_HUAKE("C端华科6016", 2),
    C_LIANCHUANG("C端联创", 6),
    B_HUAKE("B端华科6003", 4),
    THETA("THETA", 1),
    ATOM("ATOM", 8),
    HONGJING("宏景", 5),
    AIR("HJ5069D", 10),
    AIR2("HJ5080", 11),
    ONE("LAO8O", 13),
    ;
    public int getType() {
        return type;
    }

    private int type;

    private String name;

    LENSTYPE(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }
}
