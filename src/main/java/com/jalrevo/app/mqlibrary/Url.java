package com.jalrevo.app.mqlibrary;

/**
 * Addresses of the meter cloud that the SDK posts to. The base comes from the setting
 * jalrevo.host.
 */
public class Url {

    /**
     * 1 end of a monitoring period, 2 its continuation, 4 the SDK init check, 5 the sensor QR-code
     * check, 6 the transmitter BLE-id check; null for any other number.
     */
    String GetUrl(int which) {
        String host = System.getProperty("jalrevo.host", "https://meter-cloud.example/");
        if (!host.endsWith("/")) {
            host = host + "/";
        }
        switch (which) {
            case 1:
                return host + "agentSDK/endMonitoring";
            case 2:
                return host + "agentSDK/continueMonitoring";
            case 4:
                return host + "agentSDK/check";
            case 5:
                return host + "agentSDK/checkQrCode";
            case 6:
                return host + "agentSDK/checkPhoneAndBleId";
            default:
                return null;
        }
    }
}
