// Plain stand-in for Tencent IM's com.tencent.imsdk.v2.V2TIMManager: the served IM SDK holds
// Android-only native code. The IM service is kept in memory; no server is reached.
package com.tencent.imsdk.v2;

import android.text.TextUtils;

/**
 * The IM login state. Login takes a user id and a non-empty user signature; the signature is not
 * checked, as no IM server is reached.
 */
public class V2TIMManager {
    /** The SDK's code for a missing or empty parameter. */
    private static final int ERR_INVALID_PARAMETERS = 6017;

    private static final V2TIMManager INSTANCE = new V2TIMManager();

    private String loginUser;

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
            callback.onError(ERR_INVALID_PARAMETERS, "userID or userSig is empty");
            return;
        }
        synchronized (this) {
            loginUser = userID;
        }
        callback.onSuccess();
    }

    public void logout(V2TIMCallback callback) {
        synchronized (this) {
            loginUser = null;
        }
        callback.onSuccess();
    }

    /** The logged-in user id, or null. */
    public synchronized String getLoginUser() {
        return loginUser;
    }
}
