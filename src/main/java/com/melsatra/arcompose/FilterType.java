/*
 * Two render modes: output to a new texture, or draw straight into the current framebuffer.
 */
package com.melsatra.arcompose;

public enum FilterType {
    RenderToTexture,    //通过传入的纹理生成纹理
    RenderToCurrentFb   //直接渲染到当前Framebuffer
}
