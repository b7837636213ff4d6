// Plain stand-in for Tencent IM's com.tencent.imsdk.v2.V2TIMSDKConfig: the served IM SDK holds
// Android-only native code. The in-memory stand-in has no settings to take.
package com.tencent.imsdk.v2;

/** IM SDK settings. */
public class V2TIMSDKConfig {
}
