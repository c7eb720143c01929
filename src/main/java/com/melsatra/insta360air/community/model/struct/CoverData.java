/*
 * Holds five public double fields of cover-related data and no behaviour.
 */
package com.melsatra.insta360air.community.model.struct;

/**
 * @ClassName CoverData
 * @Description 封面相关数据model
 */
public class CoverData {
    public double distance;
    public double eulerx;
    public double eulery;
    public double eulerz;
    public double yfov;

}
