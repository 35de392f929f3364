// Stand-in for the ad network's CPI install endpoint: logs each report.
package rwi.report;

import android.content.Context;

import java.util.Arrays;

import rwi.model.CpiReportInfo;
import rwi.util.LogUtil;

public class CpiReporter
{
  public static void reportInstall(Context context, CpiReportInfo info, String packageName)
  {
    LogUtil.log("CpiReporter", "reportInstall " + Arrays.asList(packageName, info.offerId, info.reinstall, info.fromReceiver));
  }
}
