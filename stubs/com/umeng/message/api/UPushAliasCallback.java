// Plain stand-in for Umeng push's com.umeng.message.api.UPushAliasCallback: the push SDK is not
// served in a usable form.
package com.umeng.message.api;

/** Answers an alias request. */
public interface UPushAliasCallback {
    void onMessage(boolean isSuccess, String message);
}
