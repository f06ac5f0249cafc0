/*
 * Runs LivePlayActivity once, optionally seeded from the source and epg system properties, and
 * captures what it shows. A non-empty source becomes both the current source and the only history
 * entry, using the same proxy form as SourceDialogTest. The test waits for loading to end and for
 * EPG rows, unless no channel is current. It then draws the activity and any showing dialog onto
 * one bitmap, prints the texts of each, and saves the PNG.
 */
package com.lorretec;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.github.tvbox.osc.bean.LiveSourceBean;
import com.github.tvbox.osc.ui.activity.LivePlayActivity;
import com.orhanobut.hawk.Hawk;
import com.tvlive.tv.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** README's start: runs the app as the host would, prints the screen's texts and writes target/screen.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
    @Test
    public void run() throws Exception {
        // An empty or missing property leaves the stored sources as they are.
        String source = System.getProperty("source", "");
        if (!source.isEmpty()) {
            LiveSourceBean bean = new LiveSourceBean();
            bean.setSourceName("TV直播0");
            bean.setSourceUrl("http://127.0.0.1:9978/proxy?do=live&type=txt&ext=" + android.net.Uri.encode(source));
            Hawk.put("live_source_url_current", bean);
            // Wrapping in ArrayList stores a mutable list rather than the immutable one List.of
            // returns.
            Hawk.put("live_source_url_history", new ArrayList<>(List.of(bean)));
        }
        // A missing epg property stores an empty string.
        Hawk.put("epg_url", System.getProperty("epg", ""));
        LivePlayActivity activity = start();
        waitFor(() -> activity.findViewById(R.id.iv_loading).getVisibility() == View.GONE);
        // With no current channel there is no EPG to wait for.
        waitFor(() -> activity.currentLiveChannelItem == null || activity.epgAdapter.getItemCount() > 0);

        View decor = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor view must already be laid
        // out.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        decor.draw(canvas);
        System.out.println("== screen\n" + texts(decor));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // The dialog's decor is drawn at the canvas origin over the activity's pixels.
            dialog.getWindow().getDecorView().draw(canvas);
            System.out.println("== dialog\n" + texts(dialog.getWindow().getDecorView()));
        }
        // FileOutputStream fails if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
