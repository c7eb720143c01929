/*
 * Contract for media sources. It exposes the raw data, the source and model type, a fish-eye
 * texture description, the offset state and string key-value storage.
 */
package com.melsatra.insta360.arutils.source;

import com.melsatra.insta360.arutils.vo.FishEyeMode;

/**
 * Video和图片有偏移量数据的资源都需要实现
 */
public interface ISource<T> {

    T getData();

    SOURCE_TYPE getType();

    MODEL_TYPE getModelType();

    FishEyeMode getTextureVO();

    /**
     * 资源是否有有效的Offset
     */
    boolean hasOffset();

    /**
     * 更新偏移量
     */
    void updateOffset(String offset);

    String getOffset();


    void putString(String key,String value);

    String getString(String key);


}
