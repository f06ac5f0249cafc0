package com.lorretec;

import com.github.tvbox.osc.bean.LiveSourceBean;

/** Told by ProxyServer of a source pushed from a phone; by default hands it on the bus as RefreshEvent 15. */
public interface ServerListener {
    default void onPush(LiveSourceBean bean) {
        // The same event SubmitClickListener builds, so pushed and typed sources arrive alike.
        RxBus.getInstance().post(new RefreshEvent(15, bean));
    }
}
