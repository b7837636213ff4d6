// Plain stand-in for Tencent's UI kit com.tencent.qcloud.tim.uikit.base.ITitleBarLayout: the UI
// kit is not served.
package com.tencent.qcloud.tim.uikit.base;

/** A title bar. */
public interface ITitleBarLayout {
    /** Where a title goes. */
    enum POSITION {
        MIDDLE
    }
}
