// Plain stand-in for Tencent's UI kit com.tencent.qcloud.tim.uikit.modules.conversation.base.DraftInfo:
// the UI kit is not served.
package com.tencent.qcloud.tim.uikit.modules.conversation.base;

import java.io.Serializable;

/** A conversation's unsent draft; it travels inside ChatInfo. */
public class DraftInfo implements Serializable {
}
