/*
 * HTTP callback for loading the live source address. Fresh and cached responses both go to the
 * activity's liveSourceHandler. On failure it shows a centred toast with the exception message,
 * resets the live source, hides the loading view, and then calls the base handler.
 */
package com.lorretec;

import android.view.Gravity;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.github.tvbox.osc.ui.activity.LivePlayActivity;

// 自定义回调类
public class LiveUrlCallback extends HttpCallback {

    public final LivePlayActivity activity;

    public LiveUrlCallback(LivePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadSuccess(HttpResponse<String> response) {
        activity.liveSourceHandler.handleResponse(response);
    }

    @Override
    public void onLoadCache(HttpResponse<String> response) {
        activity.liveSourceHandler.handleResponse(response);
    }

    @Override
    public void onLoadError(HttpResponse<String> response) {
        ToastUtils utils = new ToastUtils();
        utils.OooO00o(Gravity.CENTER, 0, 0);
        // The response's exception is dereferenced directly, so error responses are expected to
        // carry one.
        ToastUtils.OooO0O0("直播地址加载失败" + response.exception.getMessage(), utils.OooO0oO ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, utils);
        // The live source is reset before the loading indicator is hidden.
        activity.resetLiveSource();
        activity.hideLoading();
        super.onLoadError(response);
    }
}
