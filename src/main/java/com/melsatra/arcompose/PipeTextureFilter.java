package com.melsatra.arcompose;

/**
 * Filter model of input texture, output texture.
 * <br/> 需要有输入纹理,输出纹理的Filter模式
 */

public interface PipeTextureFilter extends BaseTextureFilter {

    /**
     * Transform source texture to another texture.
     * <br/> 转换原始纹理到另外一个纹理
     *
     * @param source source texture.
     * @return new other target texture.
     */
    public int filterTonNewTexture(int source);

}
