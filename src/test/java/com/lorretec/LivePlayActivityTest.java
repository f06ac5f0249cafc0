/*
 * With no source stored, starting the activity should show LiveSourceSelectDialog, and that dialog
 * must contain the qrCode view.
 */
package com.lorretec;

import static org.junit.Assert.assertTrue;

import com.tvlive.tv.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LivePlayActivityTest extends AppTest {
    @Test
    public void startsWithTheSourceDialogWhenNoSourceIsStored() {
        start();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LiveSourceSelectDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.qrCode) != null);
    }
}
