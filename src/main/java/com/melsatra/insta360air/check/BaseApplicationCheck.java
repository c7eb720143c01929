package com.melsatra.insta360air.check;

/**
 * app 启动检查基类
 */
public abstract class BaseApplicationCheck {

    /**
     * app启动检查回调
     */
    public interface IAirApplicationCheckResult {
        /**
         * 单次检查成功回调
         */
        void onApplicationCheckSuccess();

        /**
         * 单次检查失败回调
         *
         * @param errorCode    检查失败主错误码
         * @param subErrorCode 检查失败子错误码
         */
        void onApplicationCheckFail(int errorCode, int subErrorCode);
    }

    /**
     * 启动检查开始标志
     */
    public abstract void startCheck();
}
