// Plain stand-in for Tencent's UI kit com.tencent.qcloud.tim.uikit.config.GeneralConfig: the UI kit is
// not served. The stand-in kit has no settings to take.
package com.tencent.qcloud.tim.uikit.config;

/** UI kit settings. */
public class GeneralConfig {
}
