// Plain stand-in for Umeng push's com.umeng.message.api.UPushRegisterCallback: the push SDK is not
// served in a usable form.
package com.umeng.message.api;

/** Answers a device registration with its device token. */
public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);
}
