// Stand-in for the ad network's ad event endpoint: logs each report.
package rwi.report;

import java.util.Arrays;

import rwi.util.LogUtil;

public class AdReporter
{
  public static void report(String rid, String offerId, String pid, String placementId, String creativeId, String event, String result, String message, String trackingData, String deepLinkUrl)
  {
    LogUtil.log("AdReporter", "report " + Arrays.asList(rid, offerId, pid, placementId, creativeId, event, result, message, trackingData, deepLinkUrl));
  }
}
