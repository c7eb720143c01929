/*
 * Places photo-wall stickers on a unit sphere. getStickerParams wraps each image path in a
 * StickerParam and names it from the path. It then hands the whole list to one of four layout
 * routines chosen by RankMode, and each routine writes a center direction, a size angle and zero
 * rotation into every param in place. All four spread stickers in longitude around a middle
 * position, alternating outward to either side, and pick a smaller size angle as the count grows.
 * getRankMode returns which modes are offered for a given count.
 */
package com.melsatra.insta360air.ui.photowall;

import com.melsatra.insta360.arutils.utils.Md5FileNameGenerator;
import com.melsatra.insta360air.model.photowall.StickerParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.rajawali3d.math.vector.Vector3;

public class PhotoWallAlgorithm {
    /**
     * Class-wide generator seeded from the clock when the class loads.
     */
    static Random sRandom = new Random(System.currentTimeMillis());

    public static List<StickerParam> getStickerParams(List<String> originImagePathList, RankMode rankMode) {
        List<StickerParam> stickerParamList = new ArrayList<>();
        for (String originImagePath : originImagePathList) {
            StickerParam stickerParam = new StickerParam();
            stickerParam.setUrl(originImagePath);
            // The name is the generator's output for the path, so it depends only on that path
            // string.
            stickerParam.setName(new Md5FileNameGenerator().generate(originImagePath));
            stickerParamList.add(stickerParam);
        }
        // There is no default branch; a null rankMode makes the switch throw NullPointerException,
        // as Java does for a null enum.
        switch (rankMode) {
            case ChaoticDistribution:
                chaoticRank(stickerParamList);
                break;
            case UniformDistribution:
                uniformRank(stickerParamList);
                break;
            case CenteredDistribution:
                centeredRank(stickerParamList);
                break;
            case CenteredDistributionAutoSize:
                centeredRankAutoSize(stickerParamList);
                break;
        }
        return stickerParamList;
    }

    private static void chaoticRank(List<StickerParam> stickerParamList) {
        double dragonTheta = 20;
        // Longitude step for n stickers over a full turn; for an empty list this is infinity, but
        // the loop below then never runs.
        double tempDivideTheta = 2 * Math.PI / stickerParamList.size();//经度均分
        double stickerFixedAngle = 35;
        // The size angle shrinks with the count: 1-2 stickers get 35, 3-5 get 30, 6-7 get 25, 8-9
        // get 23, and 10 or more get 21.
        if (stickerParamList.size() > 9) {
            stickerFixedAngle = 21;
        } else if (stickerParamList.size() > 7) {
            stickerFixedAngle = 23;
        } else if (stickerParamList.size() > 5) {
            stickerFixedAngle = 25;
        } else if (stickerParamList.size() > 2) {
            stickerFixedAngle = 30;
        }
        for (int j = 0; j < stickerParamList.size(); j++) {
            Vector3 pointVectorCenterSticker;
            double tempStickerPhi;//经度
            double tempStickerTheta;//纬度

            // (j+1)/2 and j/2 are integer divisions done before the multiply, so stickers pair up.
            // With 4 stickers the step is π/2 and j=0,1,2,3 land at π, π/2, 3π/2 and 0: the middle
            // first, then one step to each side alternately, then further out.
            if (j % 2 == 1) {//均分成两份
                tempStickerPhi = Math.PI - (j + 1) / 2 * tempDivideTheta;
            } else {
                tempStickerPhi = Math.PI + j / 2 * tempDivideTheta;
            }
            //每两个一组向中央靠拢，经度步长为tempDivideTheta

            tempStickerPhi = tempStickerPhi + Math.PI / 2;//加90度

            //上下交错偏离赤道
            if (j % 4 == 3 || j % 4 == 0) {
                // Stickers with j%4 of 0 or 3 sit 20 degrees toward +Y from the equator and the
                // rest 20 degrees toward -Y, so j=0..3 go up, down, down, up and neighbours zigzag
                // around the middle.
                tempStickerTheta = Math.PI / 2 - Math.toRadians(dragonTheta);//纬度
            } else {
                tempStickerTheta = Math.PI / 2 + Math.toRadians(dragonTheta);//纬度
            }

            // Spherical-to-Cartesian with theta measured from the pole and phi as longitude; the
            // earlier +π/2 shift moves the middle sticker from phi π to 3π/2.
            double stickerPointX = Math.sin(tempStickerTheta) * Math.cos(tempStickerPhi);
            double stickerPointY = Math.sin(tempStickerTheta) * Math.sin(tempStickerPhi);
            double stickerPointZ = Math.cos(tempStickerTheta);
            // The pole component goes into the second slot, so latitude maps to the Y axis and
            // longitude turns in the X-Z plane; the components already have length 1, so normalize
            // changes them only by rounding.
            pointVectorCenterSticker = new Vector3(stickerPointX, stickerPointZ, stickerPointY);
            pointVectorCenterSticker.normalize();

            stickerParamList.get(j).setStickerCenter(pointVectorCenterSticker);
            stickerParamList.get(j).setStickerAngle(stickerFixedAngle);
            stickerParamList.get(j).setStickerRotation(0D);
        }
    }

    private static void uniformRank(List<StickerParam> stickerParamList) {
        // Every sticker sits on the equator: theta π/2 makes the Y component 0.
        double tempStickerTheta = Math.PI / 2;//纬度
        double tempDivideTheta = 2 * Math.PI / stickerParamList.size();//经度均分
        double stickerFixedAngle = 35;
        // Thresholds used here and in the two centered routines: 10 or more get 15, 8-9 get 20,
        // 6-7 get 25, 3-5 get 30, and fewer get 35.
        if (stickerParamList.size() > 9) {
            stickerFixedAngle = 15;
        } else if (stickerParamList.size() > 7) {
            stickerFixedAngle = 20;
        } else if (stickerParamList.size() > 5) {
            stickerFixedAngle = 25;
        } else if (stickerParamList.size() > 2) {
            stickerFixedAngle = 30;
        }
        for (int j = 0; j < stickerParamList.size(); j++) {
            Vector3 pointVectorCenterSticker;
            double tempStickerPhi;//经度

            if (j % 2 == 1) {//均分成两份
                tempStickerPhi = Math.PI - (j + 1) / 2 * tempDivideTheta;
            } else {
                tempStickerPhi = Math.PI + j / 2 * tempDivideTheta;
            }
            //每两个一组向中央靠拢，经度步长为tempDivideTheta

            tempStickerPhi = tempStickerPhi + Math.PI / 2;//加90度

            double stickerPointX = Math.sin(tempStickerTheta) * Math.cos(tempStickerPhi);
            double stickerPointY = Math.sin(tempStickerTheta) * Math.sin(tempStickerPhi);
            double stickerPointZ = Math.cos(tempStickerTheta);
            pointVectorCenterSticker = new Vector3(stickerPointX, stickerPointZ, stickerPointY);
            pointVectorCenterSticker.normalize();

            stickerParamList.get(j).setStickerCenter(pointVectorCenterSticker);
            stickerParamList.get(j).setStickerAngle(stickerFixedAngle);
            stickerParamList.get(j).setStickerRotation(0D);
        }
    }

    private static void centeredRank(List<StickerParam> stickerParamList) {
        double tempStickerTheta = Math.PI / 2;//纬度
        // Dividing by n+1 leaves one slot empty. With 3 stickers the step is π/2 and they sit at
        // π, π/2 and 3π/2, so the slot at 0 (before the shift) stays open opposite the middle.
        double tempDivideTheta = 2 * Math.PI / (stickerParamList.size() + 1);//经度均分
        double stickerFixedAngle = 35;
        if (stickerParamList.size() > 9) {
            stickerFixedAngle = 15;
        } else if (stickerParamList.size() > 7) {
            stickerFixedAngle = 20;
        } else if (stickerParamList.size() > 5) {
            stickerFixedAngle = 25;
        } else if (stickerParamList.size() > 2) {
            stickerFixedAngle = 30;
        }
        for (int j = 0; j < stickerParamList.size(); j++) {
            Vector3 pointVectorCenterSticker;
            double tempStickerPhi;//经度

            // Odd counts put j=0 on the middle and pair the rest around it; even counts have no
            // middle sticker and start half a step to each side.
            if (stickerParamList.size() % 2 == 1) {
                if (j % 2 == 1) {//均分成两份
                    tempStickerPhi = Math.PI - (j + 1) / 2 * tempDivideTheta;
                } else {
                    tempStickerPhi = Math.PI + j / 2 * tempDivideTheta;
                }
            } else {
                if (j % 2 == 0) {
                    // Even example: 2 stickers give a step of 2π/3 and positions π−π/3 and π+π/3;
                    // a j of 2 or 3 would sit 1.5 steps out on each side.
                    tempStickerPhi = Math.PI - (0.5 + j / 2) * tempDivideTheta;
                } else {
                    tempStickerPhi = Math.PI + (0.5 + j / 2) * tempDivideTheta;
                }
            }
            //每两个一组向中央靠拢，经度步长为tempDivideTheta

            tempStickerPhi = tempStickerPhi + Math.PI / 2;//加90度

            double stickerPointX = Math.sin(tempStickerTheta) * Math.cos(tempStickerPhi);
            double stickerPointY = Math.sin(tempStickerTheta) * Math.sin(tempStickerPhi);
            double stickerPointZ = Math.cos(tempStickerTheta);
            pointVectorCenterSticker = new Vector3(stickerPointX, stickerPointZ, stickerPointY);
            pointVectorCenterSticker.normalize();

            stickerParamList.get(j).setStickerCenter(pointVectorCenterSticker);
            stickerParamList.get(j).setStickerAngle(stickerFixedAngle);
            stickerParamList.get(j).setStickerRotation(0D);
        }
    }

    private static void centeredRankAutoSize(List<StickerParam> stickerParamList) {
        double tempStickerTheta = Math.PI / 2;//纬度
        // Unlike centeredRank, this divides by n rather than n+1, so the circle is filled with no
        // empty slot.
        double tempDivideTheta = 2 * Math.PI / stickerParamList.size();//经度均分
        int orderMinus = 2;
        double stickerFixedAngle = 35;
        // Each size angle is multiplied by 1.2 when randomScale stays 1, or by 0.8 when it is set
        // to −1; the choice depends only on j and the count.
        double angPer = 0.2;
        if (stickerParamList.size() > 9) {
            stickerFixedAngle = 15;
        } else if (stickerParamList.size() > 7) {
            stickerFixedAngle = 20;
        } else if (stickerParamList.size() > 5) {
            stickerFixedAngle = 25;
        } else if (stickerParamList.size() > 2) {
            stickerFixedAngle = 30;
        }
        for (int j = 0; j < stickerParamList.size(); j++) {
            double randomScale = 1;
            Vector3 pointVectorCenterSticker;
            double tempStickerPhi;//经度

            if (stickerParamList.size() % 2 == 1) {
                if (j % 2 == 1) {//均分成两份
                    tempStickerPhi = Math.PI - (j + 1) / 2 * tempDivideTheta;
                } else {
                    tempStickerPhi = Math.PI + j / 2 * tempDivideTheta;
                }
                // Odd counts shrink when j%4 is 1 or 2, so j=0..4 are scaled by 1.2, 0.8, 0.8, 1.2
                // and 1.2.
                if (j % 4 == 1 || j % 4 == 2) {
                    randomScale = -1;
                }
            } else {
                if (j % 2 == 0) {
                    tempStickerPhi = Math.PI - (0.5 + j / 2) * tempDivideTheta;
                } else {
                    tempStickerPhi = Math.PI + (0.5 + j / 2) * tempDivideTheta;
                }
                // Even counts: adding 8 keeps the left side non-negative for j below 2. Stickers
                // j=2..5 shrink and j=0, 1, 6 and 7 grow, repeating every 8; with 4 stickers at
                // base 30 this gives 36, 36, 24 and 24.
                if ((j - orderMinus + 8) % 8 < 4) {
                    randomScale = -1;
                }
            }
            //每两个一组向中央靠拢，经度步长为tempDivideTheta

            tempStickerPhi = tempStickerPhi + Math.PI / 2;//加90度

            double stickerPointX = Math.sin(tempStickerTheta) * Math.cos(tempStickerPhi);
            double stickerPointY = Math.sin(tempStickerTheta) * Math.sin(tempStickerPhi);
            double stickerPointZ = Math.cos(tempStickerTheta);
            pointVectorCenterSticker = new Vector3(stickerPointX, stickerPointZ, stickerPointY);
            pointVectorCenterSticker.normalize();

            stickerParamList.get(j).setStickerCenter(pointVectorCenterSticker);
            stickerParamList.get(j).setStickerAngle(stickerFixedAngle * (1 + randomScale * angPer));
            stickerParamList.get(j).setStickerRotation(0D);
        }
    }

    /**
     * A count of zero or less throws RuntimeException. Counts 1, 2 and 3 return one, two and three
     * modes, and any count of 4 or more returns all four.
     */
    public static RankMode[] getRankMode(int randomPickCounter) {
        if (randomPickCounter <= 0) {
            throw new RuntimeException("getRankMode counter:" + randomPickCounter);
        } else if (randomPickCounter == 1) {
            return new RankMode[]{RankMode.CenteredDistribution};
        } else if (randomPickCounter == 2) {
            return new RankMode[]{RankMode.UniformDistribution, RankMode.CenteredDistribution};
        } else if (randomPickCounter == 3) {
            return new RankMode[]{RankMode.UniformDistribution, RankMode.CenteredDistributionAutoSize, RankMode.CenteredDistribution};
        } else {
            return new RankMode[]{RankMode.ChaoticDistribution, RankMode.UniformDistribution, RankMode.CenteredDistributionAutoSize, RankMode.CenteredDistribution};
        }
    }

    public enum RankMode {
        /**
         * Each constant carries a Chinese display label, which getName returns.
         */
        ChaoticDistribution("乱序"), UniformDistribution("均匀分布"), CenteredDistribution("中间展开"), CenteredDistributionAutoSize("中间展开并自动大小");
        String name;

        RankMode(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
