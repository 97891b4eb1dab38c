/*
 * Tests the update offer the main screen shows after comparing server versions: the dialog text,
 * the forced upgrade, no dialog for the same version or a missing content field, the download and
 * installer intent, the permission flow, and failures. By default the shared server from Pages
 * answers. serve starts a separate server on a temporary folder holding a chosen version file and
 * points http.proxyPort at it. restore puts the proxy port back and stops that server after each
 * test. openMain counts only dialogs shown after its own opening.
 */
package com.cymeto.dispatch;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.cymeto.Pages;
import com.cymeto.stub.StubServer;
import com.turam.base.utils.SPUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Default server data; content reads the expected update fields from its version file.
     */
    private static final Path DATA = Paths.get("stubs/server-data");
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = ApplicationProvider.getApplicationContext();
    private String proxyPort;
    private StubServer own;
    private MainActivity main;

    @Before
    public void stub() throws Exception {
        Pages.stubServer();
        // Saved before any test changes it, so restore can put it back.
        proxyPort = System.getProperty("http.proxyPort");
    }

    @After
    public void restore() {
        System.setProperty("http.proxyPort", proxyPort);
        if (own != null) own.stop();
    }

    /** Points the proxy at a stub whose data folder holds this version file and no APK. */
    private void serve(String versionFile) throws Exception {
        Path dir = tmp.newFolder().toPath();
        // Only data.json and the version file go into the folder; with no APK, a download from
        // this server fails, which failuresShowNoDialogAndNoInstaller relies on.
        Files.copy(DATA.resolve("data.json"), dir.resolve("data.json"));
        Files.writeString(dir.resolve("server_erp.txt"), versionFile);
        // The property is read when the server starts and cleared right after, so later servers
        // use the default data.
        System.setProperty("stub.data", dir.toString());
        own = StubServer.start(0);
        System.clearProperty("stub.data");
        // Port 0 picks a free port, which own.port reports.
        System.setProperty("http.proxyPort", String.valueOf(own.port()));
    }

    private static JSONObject content() throws Exception {
        return new JSONObject(Files.readString(DATA.resolve("server_erp.txt"))).getJSONObject("content");
    }

    private static String version(int newsVersion, int forced) throws Exception {
        // For example, version(2, 1) gives content with newsVersion 2 and forcedUpgrade 1, with
        // every other field taken from the default file.
        return "{\"content\":" + content().put("newsVersion", newsVersion).put("forcedUpgrade", forced) + "}";
    }

    /** Opens the main screen as login does; returns the update dialog it shows, or null. */
    private Dialog openMain() throws Exception {
        int before = ShadowDialog.getShownDialogs().size();
        // Opens the main screen through its route link, as login does.
        main = Pages.open(new Intent(Intent.ACTION_VIEW, Uri.parse("dispatch://route/main/MainActivity")));
        Dialog[] update = new Dialog[1];
        Pages.await(() -> {
            // Only dialogs shown since this opening count, and the last one holding
            // download_content_tv wins.
            for (Dialog d : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
                if (d.findViewById(R.id.download_content_tv) != null) update[0] = d;
            }
            return update[0] != null;
        });
        while (Pages.started() != null) ;
        return update[0];
    }

    private static View view(Dialog d, int id) {
        return d.findViewById(id);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionOffersTheUpgrade() throws Exception {
        Dialog d = openMain();
        assertEquals(content().getString("androidUpdate"), text(d, R.id.download_content_tv));
        assertEquals("立即升级", text(d, R.id.download_confirm_tv));
        assertEquals("取消", text(d, R.id.download_cancel_tv));
        assertEquals(View.VISIBLE, view(d, R.id.download_cancel_tv).getVisibility());
    }

    @Test
    public void forcedUpgradeHasNoCancel() throws Exception {
        // forcedUpgrade 1 hides the cancel button.
        serve(version(2, 1));
        assertEquals(View.GONE, view(openMain(), R.id.download_cancel_tv).getVisibility());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        // newsVersion 1 counts as the same version, so no dialog is shown.
        serve(version(1, 0));
        assertNull(openMain());
        // Stopped before the second serve, which replaces own.
        own.stop();
        serve("{}"); // no content
        assertNull(openMain());
    }

    @Test
    public void upgradeDownloadsAndStartsTheInstaller() throws Exception {
        // Granted permissions let confirm start the download instead of asking for them.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        Dialog d = openMain();
        view(d, R.id.download_confirm_tv).performClick();
        JSONObject content = content();
        // Confirming stores both download URLs under keys taken from string resources.
        assertEquals(content.getString("androidDownLoad"), SPUtils.get(main, main.getString(R.string.sf_new_download), ""));
        assertEquals(content.getString("androidDownLoadMobile"), SPUtils.get(main, main.getString(R.string.sf_moblile_download), ""));
        ProgressBar bar = (ProgressBar) view(d, R.id.download_progress);
        assertEquals(View.VISIBLE, bar.getVisibility());
        Intent[] install = new Intent[1];
        // The installer intent appears once the download ends, and by then the bar is at 100 and
        // the dialog is dismissed.
        Pages.await(() -> (install[0] = Pages.started()) != null);
        assertEquals(100, bar.getProgress());
        assertFalse(d.isShowing());
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content://com.company.erp.fileprovider/download/dispatch.apk", install[0].getDataString());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "dispatch.apk");
        // The saved file must match the server's APK byte for byte.
        assertArrayEquals(Files.readAllBytes(DATA.resolve("dispatch.apk")), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void withoutPermissionAsksThenOffersSettings() throws Exception {
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        View confirm = view(openMain(), R.id.download_confirm_tv);
        confirm.performClick();
        // Denied permissions make the first confirm request them with code 10122.
        assertEquals(10122, shadowOf(main).getLastRequestedPermission().requestCode);
        // Discards any started intent, so the later check reads the settings intent.
        Pages.started();
        // A second confirm offers a dialog that leads to the settings.
        confirm.performClick();
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("设置", settings.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pages.idle();
        Intent intent = Pages.started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The intent opens this app's details page.
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
    }

    @Test
    public void failuresShowNoDialogAndNoInstaller() throws Exception {
        // This server has no APK, so the download fails.
        serve(version(2, 0));
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        Dialog d = openMain();
        view(d, R.id.download_confirm_tv).performClick();
        // The failed download closes the dialog and starts no installer.
        Pages.await(() -> !d.isShowing());
        assertFalse(d.isShowing());
        assertNull(Pages.started());

        // With the proxy on a closed port, the version check fails and no dialog appears.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        assertNull(openMain());
    }
}
