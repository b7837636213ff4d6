package com.veltefen.bighealthjava.pages.im.helper;

/**
 * Keeps the call listener that the call plug-in registers when TUIKit is initialised.
 */
public class TUIKitLiveListenerManager {
    private static final TUIKitLiveListenerManager INSTANCE = new TUIKitLiveListenerManager();

    private IBaseLiveListener baseCallListener;

    public static TUIKitLiveListenerManager getInstance() {
        return INSTANCE;
    }

    public void registerCallListener(IBaseLiveListener callListener) {
        baseCallListener = callListener;
    }

    /** The registered call listener, or null before TUIKit.init. */
    public IBaseLiveListener getBaseCallListener() {
        return baseCallListener;
    }
}
