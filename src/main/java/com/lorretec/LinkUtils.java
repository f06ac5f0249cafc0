package com.lorretec;

import com.github.tvbox.osc.bean.LiveSourceBean;

public class LinkUtils {
    private static LinkUtils instance;

    /**
     * Created on first call; synchronized so two threads calling at once cannot each build an
     * instance.
     */
    public static synchronized LinkUtils get() {
        if (instance == null) instance = new LinkUtils();
        return instance;
    }

    /** URL-safe Base64 has no ':' or '/', so a plain address never passes. */
    public boolean isBase64Url(String text) {
        // Null and empty text give false, since the pattern needs at least one character before
        // any '=' padding.
        return text != null && text.matches("[A-Za-z0-9_-]+=*");
    }

    /** clan://localhost/PATH is PATH on this device's proxy, clan://HOST/PATH the same file on HOST's. */
    public static String clanToAddress(String url) {
        String rest = url.substring("clan://".length());
        int slash = rest.indexOf('/');
        String host = slash < 0 ? rest : rest.substring(0, slash);
        String path = slash < 0 ? "" : rest.substring(slash + 1);
        return "localhost".equals(host) ? ProxyManager.getInstance().getProxyUrl(true) + "file/" + path
                : "http://" + host + "/file/" + path;
    }

    public void selectLiveUrlAndLoad(LiveSourceBean bean) {
        HttpCallback.get(bean.getSourceUrl(), new LiveUrlCallback(LivePlayActivityHelper.currentActivity()));
    }
}
