// Plain stand-in for Tencent's UI kit com.tencent.qcloud.tim.uikit.base.IUIKitCallBack: the UI
// kit is not served.
package com.tencent.qcloud.tim.uikit.base;

/** Answers a UI kit request. */
public interface IUIKitCallBack {
    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
