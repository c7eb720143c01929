/*
 * Defines what every sticker overlay must offer: a name and a free-form tag, binding to a base
 * RenderModel, a one-time material setup, and texture replacement from an Android resource, a file
 * path or an existing texture of known size. It also lets callers flag vertex or UV data as
 * needing an update and supply the pre- and post-transform matrices used when drawing.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import android.content.Context;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.Matrix4;

public interface ISticker {

    /**
     * 获取名字
     */
    String getName();

    /**
     * 获取标记
     */
    Object getTag();

    /**
     * 设置标记
     */
    void setTag(Object tag);

    /**
     * 绑定底模
     */
    void initModel(RenderModel model);

    /**
     * 初始化材质
     */
    void initMaterial();

    /**
     * 是否 logo 模式
     */
    boolean isLogoMode();

    /**
     * 获取纹理
     */
    ATexture getTexture();

    /**
     * 设置纹理
     */
    ATexture updateTexture(Context context, int res);

    /**
     * 设置纹理
     */
    ATexture updateTexture(String path);

    /**
     * 设置纹理
     */
    ATexture updateTexture(ATexture newTexture, int textureWidth, int textureHeight);

    /**
     * 设置顶点数据更新标记
     */
    void setVerticesDirty(boolean verticesDirty);

    /**
     * 设置纹理坐标数据更新标记
     */
    void setUVsDirty(boolean uvsDirty);

    /**
     * 设置预处理矩阵
     */
    void setPreMatrix(Matrix4 matrix4);

    /**
     * 设置后处理矩阵
     */
    void setPostMatrix(Matrix4 matrix4);

}
