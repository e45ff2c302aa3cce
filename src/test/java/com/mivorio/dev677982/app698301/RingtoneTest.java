/*
 * Tests for setting a track from the first screen as ringtone, notification or alarm sound through
 * its context menu. @Before opens the screen. Each test sets the write-settings app op and the
 * storage permission as it needs, calls onContextItemSelected with a group and a row, and waits
 * until RingtoneManager reports a default for the type. It then reads the default's title from the
 * media store. Refused cases are checked by the absence of a started service or of a default.
 */
package com.mivorio.dev677982.app698301;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RingtoneTest extends AppTestBase {
    private Audioplayer_1597074066_e7c578e41b screen;

    @Before
    public void openScreen() {
        screen = launchScreen1();
    }

    private void canWriteSettings(boolean allowed) {
        // Write-settings access is an app op rather than a runtime grant, so it is set on the
        // AppOpsManager shadow for this app's uid and package. MODE_ERRORED means refused.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private void grantAll() {
        canWriteSettings(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Waits for the default sound of the type, and returns the title the media store has for it.
     */
    private String waitForDefault(int type) {
        // The default URI is read twice: first to wait until it exists, then to query the TITLE
        // column of the media-store row it names.
        waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(app, type) != null);
        try (Cursor cursor = app.getContentResolver().query(RingtoneManager.getActualDefaultRingtoneUri(app, type),
                new String[]{MediaStore.MediaColumns.TITLE}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    @Test
    public void eachTypeBecomesTheDefault() {
        grantAll();
        // Each pair is a context-menu group id and the RingtoneManager type that group sets. Row 0
        // is used every time and must give Morning.
        int[][] groupsAndTypes = {{1, RingtoneManager.TYPE_RINGTONE}, {2, RingtoneManager.TYPE_NOTIFICATION}, {3, RingtoneManager.TYPE_ALARM}};
        for (int[] groupAndType : groupsAndTypes) {
            screen.onContextItemSelected(contextItem(groupAndType[0], 0));
            assertEquals("Morning", waitForDefault(groupAndType[1]));
        }
    }

    @Test
    public void aRemoteTrackIsDownloadedToBecomeTheRingtone() {
        grantAll();
        // Row 1's track comes from the server, so waitFor also covers fetching it before the
        // default appears.
        screen.onContextItemSelected(contextItem(1, 1));
        assertEquals("Evening", waitForDefault(RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void aLiveStreamIsRefused() {
        grantAll();
        // Row 2 is the live stream: a toast refuses it, and no service is started.
        screen.onContextItemSelected(contextItem(2, 2));
        assertEquals("A live stream cannot be set as notification sound", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void deniedStoragePermissionEndsTheFlow() {
        canWriteSettings(true);
        screen.onContextItemSelected(contextItem(3, 0));
        // Without storage permission the screen requests it with request code 3. Answering DENIED
        // must start no service and, even after pumping, leave the alarm default null.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        screen.onRequestPermissionsResult(3, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(app).peekNextStartedService());
        host.pump();
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void writeSettingsIsAskedForAndTheFlowGoesOnAfterIt() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        canWriteSettings(false);
        screen.onContextItemSelected(contextItem(1, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", settings.intent.getAction());
        assertEquals(50, settings.requestCode);

        canWriteSettings(true);
        // The op is allowed before the result arrives, so the flow resumes from onActivityResult
        // and sets Morning as the ringtone.
        screen.onActivityResult(50, Activity.RESULT_OK, new Intent());
        assertEquals("Morning", waitForDefault(RingtoneManager.TYPE_RINGTONE));
    }
}
