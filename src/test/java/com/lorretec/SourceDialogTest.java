/*
 * Robolectric tests for the live-source selection dialog shown by LivePlayActivity. Each test uses
 * open() to seed the Hawk history with named sources, start the activity and wait until the dialog
 * is up with one laid-out row per name. It then clicks dialog views and checks the adapter data,
 * the Hawk keys, the clipboard, toasts and started intents. bean() builds the expected entries, so
 * assertions compare whole beans against what the dialog stored. start, waitFor, url, served and
 * HttpCallback.fetch come from AppTest and the rest of the test tree.
 */
package com.lorretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.bean.LiveSourceBean;
import com.github.tvbox.osc.ui.activity.H5Activity;
import com.github.tvbox.osc.ui.activity.LivePlayActivity;
import com.orhanobut.hawk.Hawk;
import com.tvlive.tv.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SourceDialogTest extends AppTest {
    /**
     * Loopback proxy prefix for every expected source; bean() appends the percent-encoded served
     * address as the ext value.
     */
    static final String PROXY = "http://127.0.0.1:9978/proxy?do=live&type=txt&ext=";
    LivePlayActivity activity;

    /**
     * The names become the history in the order given, and so the row order. With no names, open()
     * waits for zero rows.
     */
    LiveSourceSelectDialog open(String... names) {
        List<LiveSourceBean> history = new ArrayList<>();
        for (String name : names) history.add(bean(name));
        Hawk.put("live_source_url_history", history);
        activity = start();
        // The dialog appears some time after start() returns, so the latest dialog is polled
        // rather than read once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LiveSourceSelectDialog);
        LiveSourceSelectDialog dialog = (LiveSourceSelectDialog) ShadowDialog.getLatestDialog();
        // Waiting for the child count means every row view exists before row() indexes into the
        // list by child position.
        waitFor(() -> dialog.getSourceList().getChildCount() == names.length);
        return dialog;
    }

    LiveSourceBean bean(String name) {
        LiveSourceBean bean = new LiveSourceBean();
        bean.setSourceName(name);
        // Uri.encode escapes the reserved characters. For "a?b=1&c=2", the '?', '=' and '&' become
        // %3F, %3D and %26, so the whole served address stays inside the single ext parameter.
        bean.setSourceUrl(PROXY + Uri.encode(url("/" + name)));
        return bean;
    }

    /**
     * getChildAt counts laid-out child views, so the index matches the adapter position only while
     * the short list is fully shown and unscrolled.
     */
    View row(LiveSourceSelectDialog dialog, int index, int id) {
        return dialog.getSourceList().getChildAt(index).findViewById(id);
    }

    @Test
    public void typedSourceIsAddedAndAnEmptyAddressRefused() {
        // A name with '?' and '&' checks that the dialog encodes the address the same way bean()
        // does.
        String a = "a?b=1&c=2";
        served.put("/" + a, "x");
        LiveSourceSelectDialog dialog = open();
        dialog.getSourceNameInput().setText(a);
        dialog.getSourceUrlInput().setText(url("/" + a));
        dialog.findViewById(R.id.inputSubmit).performClick();
        assertEquals(List.of(bean(a)), dialog.getAdapter().getData());
        assertEquals("x", HttpCallback.fetch(bean(a).getSourceUrl()).body); // the proxy gets the whole address
        // The second submit runs on whatever the inputs hold after the first one, and it must be
        // refused with the format toast.
        dialog.findViewById(R.id.inputSubmit).performClick();
        assertEquals("不支持当前格式", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sourcePushedThroughTheProxyPageReachesTheOpenDialog() {
        LiveSourceSelectDialog dialog = open();
        String proxy = ProxyManager.getInstance().getProxyUrl(true); // the dialog's address, on loopback
        assertTrue(dialog.getAddress().getValue().endsWith(proxy.substring(16)));
        // The page behind the proxy address has a form that posts to /push.
        assertTrue(HttpCallback.fetch(proxy).body.contains("action=\"/push\""));
        // Pushing name p adds a source to the open dialog from outside it. The list updates later,
        // hence the wait on the next line.
        HttpCallback.fetch(proxy + "push?name=p&url=" + URLEncoder.encode(url("/p"), StandardCharsets.UTF_8));
        waitFor(() -> dialog.getAdapter().getData().equals(List.of(bean("p"))));
    }

    @Test
    public void selectingARowStoresItAndRestartsThePlayer() {
        // Only /b is served, because the click below picks row 1, which is source b.
        served.put("/b", SOURCE);
        LiveSourceSelectDialog dialog = open("a", "b");
        row(dialog, 1, R.id.tvName).performClick();
        // Channels from b appear in the activity once the selection has been loaded.
        waitFor(() -> !activity.liveChannelGroupList.isEmpty());
        assertEquals(bean("b"), Hawk.get("live_source_url_current"));
        // Selecting relaunches LivePlayActivity and finishes the current instance, as the next
        // line checks.
        assertEquals(LivePlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteDropsRowHistoryAndKeptCopyAndCopyFillsTheClipboard() {
        // The kept copy is keyed by the raw served address, not the proxy form.
        LiveDatabase.dao.put(url("/a"), "kept");
        LiveSourceSelectDialog dialog = open("a", "b");
        // Copy puts the raw address on the clipboard, not the proxied one, as the next assertion
        // shows.
        row(dialog, 0, R.id.tvCopy).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(url("/a"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        View delete = row(dialog, 0, R.id.tvDel);
        delete.performClick();
        // The repeated click on the same view must not remove a second entry, so exactly [b] must
        // remain.
        delete.performClick(); // again while the row is being removed
        assertEquals(List.of(bean("b")), dialog.getAdapter().getData());
        assertEquals(List.of(bean("b")), Hawk.get("live_source_url_history"));
        assertNull(LiveDatabase.dao.get(url("/a")));
    }

    @Test
    public void dragReordersWhatDismissSaves() throws Exception {
        LiveSourceSelectDialog dialog = open("a", "b");
        RecyclerView list = dialog.getSourceList();
        // ItemTouchHelper has no public getter for its callback, so it is read by reflection. The
        // helper is expected to be the list's first item decoration.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0))).onMove(list,
                list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0));
        // The history is expected to hold the dragged order only after dismiss. Moving position 1
        // onto 0 turns [a, b] into [b, a].
        dialog.dismiss();
        assertEquals(List.of(bean("b"), bean("a")), Hawk.get("live_source_url_history"));
    }

    @Test
    public void webEntryOpensThePushPage() {
        LiveSourceSelectDialog dialog = open();
        // The web entry opens H5Activity with the dialog's shown address in the "URL" extra.
        dialog.findViewById(R.id.jump_web).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(dialog.getAddress().getValue(), intent.getStringExtra("URL"));
    }

    @Test
    public void storagePermissionResultsAreToldAndNeverAskAgainOpensTheSettings() {
        LiveSourceSelectDialog dialog = open();
        ShadowActivity shadow = shadowOf(activity);
        // Each row pairs the expected toast with the grant result. 0 is
        // PackageManager.PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
        String[][] toasts = {{"已获得存储权限", "0"}, {"获取存储权限失败", "-1"}, {"获取存储权限失败,请在系统设置中开启", "-1"}};
        for (String[] expected : toasts) {
            // The rationale flag is false only for the row whose toast mentions settings. A denial
            // without rationale is the "never ask again" case.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                    PermissionGroups.dialog.getPermissions()[0], !expected[0].contains("设置"));
            dialog.findViewById(R.id.permission_Submit).performClick();
            int result = Integer.parseInt(expected[1]);
            // The same result is reported for two entries, whatever permissions were requested.
            activity.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                    shadow.getLastRequestedPermission().requestedPermissions, new int[]{result, result});
            assertEquals(expected[0], ShadowToast.getTextOfLatestToast());
        }
        // After the loop, the last activity started for a result must carry request code 1025.
        assertEquals(1025, shadow.getNextStartedActivityForResult().requestCode);
    }
}
