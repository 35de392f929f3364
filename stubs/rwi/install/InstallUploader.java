// Stand-in for the ad network's install upload endpoint: logs each upload.
package rwi.install;

import rwi.util.LogUtil;

public class InstallUploader
{
  public static void upload(boolean uploadInstall)
  {
    LogUtil.log("InstallUploader", "upload " + uploadInstall);
  }
}
