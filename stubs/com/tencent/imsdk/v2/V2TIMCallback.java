// Plain stand-in for Tencent IM's com.tencent.imsdk.v2.V2TIMCallback: the served IM SDK holds
// Android-only native code.
package com.tencent.imsdk.v2;

/** Answers an IM request that returns no value. */
public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
