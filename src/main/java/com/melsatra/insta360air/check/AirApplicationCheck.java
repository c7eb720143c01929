/*
 * Coordinates the startup checks by running them one at a time in list order, firmware first and
 * then app upgrade. Each check calls back into this object. A success posts a status event,
 * advances the index and starts the next check; after the last check it marks the status OK and
 * rewinds the index to zero, so doApplicationCheck can run the sequence again. A failure records
 * the error codes, posts the event and marks ERROR without advancing, so a later
 * doApplicationCheck restarts the same check.
 */
package com.melsatra.insta360air.check;

import com.melsatra.insta360air.event.AirAppCheckStatusChangeEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * App启动前全局检查的入口
 */
public class AirApplicationCheck implements BaseApplicationCheck.IAirApplicationCheckResult {

    //检查list
    private List<BaseApplicationCheck> mApplicationCheckList = new ArrayList<>();
    //检查标志
    private int mApplicationCheckIndex;
    //检查状态
    private ApplicationCheckStatus mApplicationCheckStatus;
    //检查错误码
    public int mApplicationCheckErrorCode;
    //检查子错误码
    public int mApplicationCheckSubErrorCode;

    /**
     * 按顺序添加检查项，此处为固件及app升级更新检查，重要程度用户先后排列
     */
    public AirApplicationCheck() {
        // Arrays.asList gives a fixed-size list, so checks cannot be added to it later; the order
        // here is the run order.
        mApplicationCheckList = Arrays.asList(
                new AirFirmwareCheck(this),
                new AirAppUpgradeCheck(this)
        );
    }

    /**
     * 开始全局检查
     */
    public void doApplicationCheck() {
        if (mApplicationCheckIndex < mApplicationCheckList.size()) {
            mApplicationCheckList.get(mApplicationCheckIndex).startCheck();
        }
    }

    @Override
    public void onApplicationCheckSuccess() {
        mApplicationCheckErrorCode = 0;
        mApplicationCheckSubErrorCode = 0;
        sendApplicationCheckStatusChangeEvent();
        mApplicationCheckIndex++;
        if (mApplicationCheckIndex >= mApplicationCheckList.size()) {
            mApplicationCheckStatus = ApplicationCheckStatus.OK;
            mApplicationCheckIndex = 0;
        } else {
            doApplicationCheck();
        }
    }

    @Override
    public void onApplicationCheckFail(int errorCode, int subErrorCode) {
        mApplicationCheckErrorCode = errorCode;
        mApplicationCheckSubErrorCode = subErrorCode;
        sendApplicationCheckStatusChangeEvent();
        mApplicationCheckStatus = ApplicationCheckStatus.ERROR;
    }

    private void sendApplicationCheckStatusChangeEvent() {
        AirAppCheckStatusChangeEvent event = new AirAppCheckStatusChangeEvent(-103);
        event.setErrorCode(0);
        // The index is read before onApplicationCheckSuccess increments it, so on success and on
        // failure alike the event names the check that just reported.
        event.setmApplicationCheck(mApplicationCheckList.get(mApplicationCheckIndex));
        EventBus.getDefault().post(event);
    }

    public enum ApplicationCheckStatus {
        OK,
        ERROR,
    }
}
