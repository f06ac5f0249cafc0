/*
 * Sets up process-wide state when the application starts: a static handle to itself, Hawk storage,
 * the live database, the activity lifecycle tracker and the local proxy server.
 */
package com.github.tvbox.osc.base;

import android.app.Application;

import com.lorretec.AppLifecycle;
import com.lorretec.LiveDatabase;
import com.lorretec.ProxyManager;
import com.orhanobut.hawk.Hawk;

public class App extends Application {
    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Hawk.init(this).build();
        LiveDatabase.dao = new LiveDatabase(this);
        registerActivityLifecycleCallbacks(AppLifecycle.INSTANCE);
        ProxyManager.getInstance().startServer();
    }
}
