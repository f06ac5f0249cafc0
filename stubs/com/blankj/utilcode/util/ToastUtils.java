// Stand-in for utilcode's ToastUtils (the served one lacks these members): shows a real android.widget.Toast.
package com.blankj.utilcode.util;

import android.app.Application;
import android.widget.Toast;

public class ToastUtils {
    private int gravity = -1, xOffset, yOffset;
    /** Extra vertical offset in px. */
    public int OooO0o;
    /** Long duration when set. */
    public boolean OooO0oO;

    public ToastUtils OooO00o(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        return this;
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        OooO00o(gravity, xOffset, yOffset);
    }

    public void show(CharSequence text) {
        OooO0O0(text, OooO0oO ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, this);
    }

    public static void OooO0O0(CharSequence text, int duration, ToastUtils utils) {
        Toast toast = Toast.makeText(app(), text, duration);
        if (utils.gravity != -1) toast.setGravity(utils.gravity, utils.xOffset, utils.yOffset + utils.OooO0o);
        toast.show();
    }

    public static void OooO0Oo(CharSequence text) {
        OooO0O0(text, Toast.LENGTH_SHORT, new ToastUtils());
    }

    private static Application app() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
