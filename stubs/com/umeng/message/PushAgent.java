// Plain stand-in for Umeng push's com.umeng.message.PushAgent: the push SDK is not served in a
// usable form and no push service is reached. Registration and aliases are kept in memory.
package com.umeng.message;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The device's push registration: a device token issued once, and one alias per alias type.
 */
public class PushAgent {
    private static PushAgent instance;

    private String registrationId;
    private final Map<String, String> aliases = new HashMap<>();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** Registers the device; the token stays the same for later registrations. */
    public synchronized void register(UPushRegisterCallback callback) {
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(registrationId);
    }

    /** The device token, or null before registration. */
    public synchronized String getRegistrationId() {
        return registrationId;
    }

    /** Binds the alias under its type, replacing the one before; an empty alias is refused. */
    public void setAlias(String alias, String type, UPushAliasCallback callback) {
        if (TextUtils.isEmpty(alias) || TextUtils.isEmpty(type)) {
            callback.onMessage(false, "alias or type is empty");
            return;
        }
        synchronized (this) {
            aliases.put(type, alias);
        }
        callback.onMessage(true, "");
    }

    /** The alias bound under the type, or null. */
    public synchronized String getAlias(String type) {
        return aliases.get(type);
    }
}
