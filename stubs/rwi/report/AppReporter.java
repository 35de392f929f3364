// Stand-in for the ad network's app report endpoint: logs each report.
package rwi.report;

import java.util.Arrays;

import rwi.util.LogUtil;

public class AppReporter
{
  public static void reportInstalled(String packageName, String versionName, int versionCode)
  {
    LogUtil.log("AppReporter", "reportInstalled " + Arrays.asList(packageName, versionName, versionCode));
  }

  public static void reportUpgraded(String packageName, String versionName, int versionCode, String oldVersionName, int oldVersionCode)
  {
    LogUtil.log("AppReporter", "reportUpgraded " + Arrays.asList(packageName, versionName, versionCode, oldVersionName, oldVersionCode));
  }
}
