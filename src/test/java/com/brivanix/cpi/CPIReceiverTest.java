/*
 * Robolectric tests send package broadcasts, run the main looper and check the lines the reporter
 * classes log, read back by tag through ShadowLog. Each test writes info_ and record_ JSON into
 * cpi_store, and some tests also install a package in the shadow package manager.
 * CPIReceiver.lastHandledTimes is static and outlives a single test, so it is cleared before each
 * one.
 */
package com.brivanix.cpi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.*;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import com.brivanix.cpi.receiver.CPIReceiver;
import java.util.stream.Collectors;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CPIReceiverTest {
  static final String ADD = Intent.ACTION_PACKAGE_ADDED, DEL = Intent.ACTION_PACKAGE_REMOVED;
  /**
   * org.json accepts single-quoted JSON; setStatus writes the info back with double quotes, which
   * is why the status check looks for "status":1.
   */
  static final String CPI = "{'type':'cpi','offerId':'o','extras':{'click_download':'1'}}";
  final Context app = RuntimeEnvironment.getApplication();
  final SharedPreferences prefs = app.getSharedPreferences("cpi_store", 0);

  @Before
  public void reset() {
    CPIReceiver.lastHandledTimes.clear();
  }

  /**
   * Installs pkg at version v5/5 and stores a record with old version v4/4, timestamped recordAge
   * milliseconds ago. For example, 90000000 ms is 25 hours old, past a 24-hour window.
   */
  void install(String pkg, long recordAge) {
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    info.versionName = "v5";
    info.versionCode = 5;
    shadowOf(app.getPackageManager()).installPackage(info);
    long time = System.currentTimeMillis() - recordAge;
    store("record_" + pkg, "{'timestamp':" + time + ",'upgradeInfo':{'name':'v4','code':4}}");
  }

  void store(String key, String json) {
    prefs.edit().putString(key, json).commit();
  }

  // The upload lines once there are n, or after 5 s.
  String send(String action, String pkg, int n) throws Exception {
    app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
    shadowOf(Looper.getMainLooper()).idle();
    // Waits at most 100 × 50 ms = 5 s. Log lines accumulate across sends within a test, so n is a
    // running count, and the third send waits for 3.
    for (int i = 0; i < 100 && ShadowLog.getLogsForTag("InstallUploader").size() < n; i++) Thread.sleep(50);
    return logs("InstallUploader");
  }

  static String logs(String tag) {
    return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList()).toString();
  }

  @Test
  public void clickDownloadInstallIsReportedOnceAndMarkedInstalled() throws Exception {
    install("a", 0);
    store("info_a", CPI);
    send(ADD, "a", 1);
    assertEquals("[reportInstalled [a, v5, 5]]", logs("AppReporter"));
    assertEquals("[reportInstall [a, o, false, true]]", logs("CpiReporter"));
    assertTrue(prefs.getString("info_a", "").contains("\"status\":1"));
    // Clearing the times lets the second broadcast past the time check, so the single CpiReporter
    // line then shows that the stored status stops the repeat.
    CPIReceiver.lastHandledTimes.clear();
    send(ADD, "a", 2);
    assertEquals(1, ShadowLog.getLogsForTag("CpiReporter").size());
  }

  @Test
  public void deepLinkResultIsReported() throws Exception {
    String ad = "{'type':'ad','offerId':'o','trackingData':'t','extras':{'rid':'r','pid':'p',"
        + "'placement_id':'pl','creativeid':'c','deepLinkUrl':'%s'}}";
    store("info_a", String.format(ad, "game://open"));
    store("info_b", String.format(ad, "open-game"));
    send(ADD, "a", 1);
    send(ADD, "b", 2);
    assertEquals("[report [r, o, p, pl, c, adinstall, success, , t, game://open], report [r, o, p, pl, c,"
        + " adinstall, fail, deeplink false or not for this app, t, open-game]]", logs("AdReporter"));
  }

  @Test
  public void notificationOnlyInModeTwoWithSwitchOn() throws Exception {
    System.setProperty("rwi.mode", "2");
    System.setProperty("rwi.feature", "true");
    store("info_a", CPI);
    store("info_b", CPI);
    send(ADD, "a", 1);
    System.setProperty("rwi.mode", "1");
    send(ADD, "b", 2);
    assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
  }

  @Test
  public void upgradeWithin24HoursIsReported() throws Exception {
    install("a", 1000);
    // Only a's record, 1 s old, is recent enough; old's 25-hour-old record is expected to give no
    // upgrade report.
    install("old", 90000000);
    send(DEL, "a", 1);
    send(DEL, "old", 2);
    send(ADD, "a", 3);
    send(ADD, "old", 4);
    assertEquals("[reportUpgraded [a, v5, 5, v4, 4]]", logs("AppReporter"));
  }

  @Test
  public void packageIsHandledOnceIn7Days() throws Exception {
    install("a", 0);
    send(ADD, "a", 1);
    send(DEL, "a", 2);
    send(ADD, "a", 3);
    assertEquals("[reportInstalled [a, v5, 5]]", logs("AppReporter"));
  }

  @Test
  public void uploadIsFalseOnlyAfterCpiReport() throws Exception {
    store("info_a", CPI);
    long start = System.currentTimeMillis();
    send(ADD, "a", 1);
    assertTrue(System.currentTimeMillis() - start >= 2000);
    // send returns every upload line so far: a's false comes first, and b, with no stored info, is
    // expected to upload true.
    assertEquals("[upload false, upload true]", send(ADD, "b", 2));
  }

  @Test
  public void broadcastWithoutPackageNameIsIgnored() throws Exception {
    // Waits the full 5 s, because no upload line is expected for an empty package name.
    assertEquals("[]", send(ADD, "", 1));
  }
}
