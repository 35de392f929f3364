/*
 * Posts an "installed" notification for a package. It gets the application Context by reflection,
 * so callers pass none. Any failure on the way, including a null Context, is caught and only
 * logged.
 */
package rwi.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import rwi.util.LogUtil;

public class InstallNotifier
{
  public static void notifyInstalled(String packageName)
  {
    try
    {
      // The hidden ActivityThread.currentApplication method is called by reflection with a null
      // receiver, as it is static.
      Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
      NotificationManager manager = context.getSystemService(NotificationManager.class);
      manager.createNotificationChannel(new NotificationChannel("rwi_install", "Installs", NotificationManager.IMPORTANCE_DEFAULT));
      // The id is the package name's hashCode, so a later notice for the same package replaces the
      // earlier one.
      manager.notify(packageName.hashCode(), new Notification.Builder(context, "rwi_install")
          .setSmallIcon(android.R.drawable.stat_sys_download_done)
          .setContentTitle(packageName + " installed")
          .build());
    }
    catch (Exception e)
    {
      LogUtil.log("InstallNotifier", "notify " + packageName + ": " + e);
    }
  }
}
