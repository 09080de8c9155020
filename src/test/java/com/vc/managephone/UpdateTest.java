/*
 * Drives the app's update flow under Robolectric against the HTTP server inherited from AppSteps:
 * the update screen's version check, the DownloadService that saves the APK to external storage,
 * and the install intent that follows. setUp routes plain-HTTP traffic to that server through the
 * JVM proxy properties and removes any earlier APK, and tearDown clears the properties again.
 * Tests reach the screen through openUpdateScreen, start the service with runStartedService, and
 * then wait in awaitDownload until the download thread leaves DownloadService.threadcache, before
 * they check the file and the started activities.
 */
package com.vc.managephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.vc.managephone.activity.AppstartActivity;
import com.vc.managephone.activity.LoginActivity;
import com.vc.managephone.activity.MyApp;
import com.vc.managephone.activity.SettingActivityYXT;
import com.vc.managephone.activity.UpDataActivity;
import com.vc.managephone.util.DownloadService;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The version check, the download of the update and its installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppSteps {
    /**
     * The address the version answer is expected to carry. awaitDownload polls threadcache under
     * this key, so it must match the service's "url" extra exactly.
     */
    private static final String URL = "http://download.example/client/parent_app.apk";
    private Application app;
    private File apk;

    @Before
    public void setUp() throws Exception {
        // the APK's host is a name: the JVM's HTTP proxy setting sends it to the stand-in
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The JVM applies http.proxyHost only to plain http URLs, so an https address would skip
        // the server.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's SD card
        apk = new File(Environment.getExternalStorageDirectory(), MyApp.Update_APKName);
        // Deleting first means apk.exists() in a test can only reflect this run's download. The
        // false result on a missing file is ignored.
        apk.delete();
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** The settings screen's 检查更新. */
    private UpDataActivity openUpdateScreen(SettingActivityYXT settings) {
        click(settings, R.id.check_RelativeLayout);
        UpDataActivity activity = next(UpDataActivity.class);
        // The version label stays empty until the check answers. Any text ends the wait, so both a
        // version and an error message count.
        until("the version check's answer", () -> versionShown(activity).length() > 0);
        return activity;
    }

    private static String versionShown(UpDataActivity activity) {
        return ((TextView) activity.findViewById(R.id.VerNameTv)).getText().toString();
    }


    /** Runs the service as Android would for the intent that the screen started. */
    private Intent runStartedService() {
        // getNextStartedService removes the intent from Robolectric's queue, so each started
        // service can be taken only once.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // create followed by startCommand with flags 0 and start id 1 performs a single start. The
        // download runs on another thread, tracked in threadcache under its url.
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        return started;
    }

    private void awaitDownload(String url) throws InterruptedException {
        // Waits at most 10 s, checking every 20 ms. The url's key leaving threadcache marks the
        // download thread as done, whether it succeeded or not.
        long end = System.currentTimeMillis() + 10000;
        while (DownloadService.threadcache.containsKey(url) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        if (apk.exists()) {
            // Robolectric's package parser reads an archive but cannot collect its certificates:
            // hand the app what the host's parser reads from the downloaded file
            PackageInfo parsed = app.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
            // This is registered before the main looper is idled below, so work queued there reads
            // the parsed package info.
            shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), parsed);
        }
        assertFalse("download still running", DownloadService.threadcache.containsKey(url));
        // Runs what the service queued on the main thread, such as the installer start, so
        // getNextStartedActivity can see it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        UpDataActivity activity = openUpdateScreen(settings());
        assertEquals("V1.1", ((TextView) activity.findViewById(R.id.VerNameTv)).getText().toString());
        View button = activity.findViewById(R.id.UpDate_Btn);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        // The click finishes the update screen as it starts the download service.
        assertTrue(activity.isFinishing());
        assertEquals(URL, runStartedService().getStringExtra("url"));
        awaitDownload(URL);

        assertTrue(apk.exists());
        // The server's APK is the build's target/resources.ap_, and equal lengths show the whole
        // file was written.
        assertEquals(new File("target/resources.ap_").length(), apk.length());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void startsOfferStartsTheDownloadOfItsUrl() throws Exception {
        // setup takes the start screen through create, start and resume. The loop then idles the
        // main looper until its update offer dialog shows, failing after 10 s.
        Robolectric.buildActivity(AppstartActivity.class).setup();
        long end = System.currentTimeMillis() + 10000;
        while (!(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())) {
            assertTrue("no update offer", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmcall).performClick();
        // The start screen's offer carries its own address, which differs from URL.
        assertEquals("http://updates.example/client/app_parent.apk",
                shadowOf(app).getNextStartedService().getStringExtra("url"));
        // Confirming the offer also moves on to the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sameVersionOffersNoDownload() throws Exception {
        SettingActivityYXT settings = settings();
        // Changed before the screen opens, so the version check sees ver_num "1". The screen then
        // reports 已经是最新版本 and hides the update button.
        server.state().getJSONObject("version").put("ver_num", "1");
        UpDataActivity activity = openUpdateScreen(settings);
        assertEquals("已经是最新版本", ((TextView) activity.findViewById(R.id.VerNameTv)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.UpDate_Btn).getVisibility());
    }

    @Test
    public void fileOfAnotherPackageIsDeletedAndNotInstalled() throws Exception {
        File other = new File("target/other.apk");
        File manifest = new File("target/other/AndroidManifest.xml");
        manifest.getParentFile().mkdirs();
        Files.write(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example.other\"/>".getBytes("UTF-8"));
        // Builds a minimal APK with aapt, so the host needs aapt on its path and the framework
        // resources at this location. A non-zero exit fails the test.
        assertEquals(0, new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", other.getPath()).inheritIO().start().waitFor());
        // The server now serves this file at URL. Its package is com.example.other, and the test
        // expects the download deleted and no install started.
        server.state().getJSONObject("version").put("apk", other.getPath());
        openUpdateScreen(settings()).findViewById(R.id.UpDate_Btn).performClick();
        runStartedService();
        awaitDownload(URL);
        assertFalse(apk.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void updateScreenShowsWhileTheCheckWaits() throws Exception {
        click(settings(), R.id.check_RelativeLayout);
        // Server answers stay held until release counts down, so next must return while the check
        // is still pending. The 3 s bound shows the screen did not wait on the request.
        CountDownLatch release = holdAnswers();
        long start = System.currentTimeMillis();
        UpDataActivity activity = next(UpDataActivity.class);
        long took = System.currentTimeMillis() - start;
        release.countDown();
        assertTrue("the screen waited " + took + " ms for the server", took < 3000);
        // The progress dialog shows while the check waits and is gone once the version arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // 正在获取升级文件信息
        until("the server's version", () -> versionShown(activity).equals("V1.1"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedCheckIsNotShownAsTheNewestVersion() throws Exception {
        SettingActivityYXT settings = settings();
        // The version endpoint now throws, so the check fails and the screen must show the network
        // error instead of claiming the newest version.
        server.add("/interface/version", false, form -> {
            throw new IllegalStateException("the version service is down");
        });
        UpDataActivity activity = openUpdateScreen(settings);
        assertEquals("网络异常，请检查你的网络", versionShown(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.UpDate_Btn).getVisibility());
    }
}
