/*
 * Listens for package-added and package-removed broadcasts, takes the package name from the intent
 * data, and hands each add to background tasks that report deep-link outcomes, installs or
 * upgrades. A removal seen earlier by the same receiver instance makes a later add of that package
 * take the upgrade path instead of the install path. A static map of handle times drops repeat
 * handling of a package for one week. Each broadcast also submits an install upload whose argument
 * depends on a flag cleared per broadcast and set only when handleInstallResult sends an install
 * report.
 */
package com.brivanix.cpi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rwi.executor.ThreadPool;
import rwi.config.ModeConfig;
import rwi.task.Task;
import rwi.task.TaskManager;
import rwi.util.LogUtil;
import rwi.util.PackageUtil;
import rwi.model.CpiReportInfo;

public class CPIReceiver extends BroadcastReceiver
{
  /**
   * Shared by all instances and keyed by package name; holds when each package was last handled,
   * and is written from submitted tasks.
   */
  public static final Map<String, Long> lastHandledTimes = new HashMap<>();
  /**
   * Names are added on removal broadcasts and never taken out, so after one removal every later
   * add of that name on this instance goes the upgrade way.
   */
  public final List<String> removedPackages = new ArrayList<>();
  /**
   * The submitted upload passes the negation of this flag, so it gets true unless an install
   * report was sent.
   */
  public boolean hasUploadDownloadInstall = false;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    if ((intent == null) || (intent.getAction() == null))
      return;
    String dataStr = intent.getDataString();
    if (TextUtils.isEmpty(dataStr))
      return;
    LogUtil.d("CPI.Receiver", "onReceive() dataStr: " + dataStr);
    // Keeps the text after the last colon, so "package:com.example.app" gives "com.example.app";
    // with no colon lastIndexOf is -1 and the whole string is kept.
    String packageName = dataStr.substring(dataStr.lastIndexOf(":") + 1);
    if (TextUtils.isEmpty(packageName))
      return;
    // Cleared before any task is submitted, so the upload task reads whatever value the submitted
    // tasks have set by the time it runs.
    this.hasUploadDownloadInstall = false;
    if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
    {
      LogUtil.d("CPI.Receiver", "onReceive() action: android.intent.action.PACKAGE_ADDED");
      handlePackageChange(context.getApplicationContext(), packageName);
    }
    else if ((intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) && (!this.removedPackages.contains(packageName)))
    {
      // The contains check above keeps duplicate names out of the list.
      this.removedPackages.add(packageName);
    }
    // Runs for every action that passed the checks above, including actions other than add or
    // remove.
    scheduleUploadInstall();
  }

  public final void scheduleUploadInstall()
  {
    TaskManager.getInstance().submit(new Task(2000L)
    {
      @Override
      public void execute() throws Exception
      {
        LogUtil.d("CPI.Receiver", "onReceive() mHasUploadDownloadInstall: " + CPIReceiver.this.hasUploadDownloadInstall);
        rwi.install.InstallUploader.upload(!CPIReceiver.this.hasUploadDownloadInstall);
      }
    });
  }

  public final void handlePackageChange(Context context, String packageName)
  {
    TaskManager.getInstance().submit(new Task()
    {
      @Override
      public void execute()
      {
        // The record may be null; reportDeepLinkResult and handleInstallResult both accept that.
        CpiReportInfo info = rwi.storage.CpiStore.getInstance(context).getReportInfo(packageName, "");
        CPIReceiver.this.reportDeepLinkResult(info);
        // A prior removal of the same name marks this add as an update, so the install report path
        // is skipped.
        if (CPIReceiver.this.removedPackages.contains(packageName))
        {
          LogUtil.d("CPI.Receiver", "handleReceiveIntent() ignore app upgrade: " + packageName);
          // skip packages already handled within the last 7 days
          if ((CPIReceiver.lastHandledTimes.containsKey(packageName)) && (Math.abs(System.currentTimeMillis() - CPIReceiver.lastHandledTimes.get(packageName)) < DateUtils.WEEK_IN_MILLIS))
          {
            return;
          }
          // The stamp moves only once the window has passed, so it counts from the last handling:
          // handled on day 0, an add on day 3 is dropped and day 8 is handled.
          CPIReceiver.lastHandledTimes.put(packageName, System.currentTimeMillis());
          CPIReceiver.this.reportUpgradedApp(context, packageName);
        }
        else
        {
          LogUtil.d("CPI.Receiver", "handleReceiveIntent() package name: " + packageName);
          if ((CPIReceiver.lastHandledTimes.containsKey(packageName)) && (Math.abs(System.currentTimeMillis() - CPIReceiver.lastHandledTimes.get(packageName)) < DateUtils.WEEK_IN_MILLIS))
          {
            return;
          }
          CPIReceiver.lastHandledTimes.put(packageName, System.currentTimeMillis());
          LogUtil.log("CPI.Receiver", "--CPIReportInfo: " + info + " infoStatus = " + (info == null ? "[info == null]" : info.status));
          CPIReceiver.this.handleInstallResult(context, packageName, info);
        }
      }
    });
  }

  public final void reportDeepLinkResult(CpiReportInfo info)
  {
    if (info == null)
      return;
    // Only "ad" records with a non-empty deepLinkUrl extra produce a report; extras are read here
    // so the task closes over fixed values.
    if ("ad".equals(info.type))
      if (!TextUtils.isEmpty(info.getExtra("deepLinkUrl")))
      {
        String deepLinkUrl = info.getExtra("deepLinkUrl");
        String rid = info.getExtra("rid");
        String pid = info.getExtra("pid");
        String placementId = info.getExtra("placement_id");
        String creativeId = info.getExtra("creativeid");
        TaskManager.getInstance().submit(new Task.Action()
        {
          @Override
          public void perform()
          {
            // The same report is sent either way, differing only in a "success" or "fail" outcome
            // and the failure reason.
            if (rwi.util.DeepLinkUtil.isSupported(deepLinkUrl))
              rwi.report.AdReporter.report(rid, info.offerId, pid, placementId, creativeId, "adinstall", "success", "", info.trackingData, deepLinkUrl);
            else
              rwi.report.AdReporter.report(rid, info.offerId, pid, placementId, creativeId, "adinstall", "fail", "deeplink false or not for this app", info.trackingData, deepLinkUrl);
          }
        });
      }
  }

  public final void reportInstalledApp(Context context, String packageName)
  {
    TaskManager.getInstance().submit(new Task("AD.CPIReceiver.Add")
    {
      @Override
      public void execute()
      {
        try
        {
          // Any exception from the lookup or the report is swallowed, so nothing is reported.
          PackageInfo info = PackageUtil.getPackageInfo(context, packageName);
          if (info != null)
            rwi.report.AppReporter.reportInstalled(packageName, info.versionName, info.versionCode);
        }
        catch (Exception ignored)
        {
        }
      }
    });
  }

  public final void reportUpgradedApp(Context context, String packageName)
  {
    TaskManager.getInstance().submit(new Task("AD.CPIReceiver.Upgrade")
    {
      @Override
      public void execute()
      {
        rwi.model.CpiRecord cpi = rwi.storage.CpiStore.getInstance(context).getRecord(packageName);
        // only records created within the last 24 hours
        if ((cpi != null) && (cpi.timestamp != 0L) && (System.currentTimeMillis() - cpi.timestamp < DateUtils.DAY_IN_MILLIS) && (cpi.upgradeInfo != null) && (!TextUtils.isEmpty(cpi.upgradeInfo.name)) && (cpi.upgradeInfo.code != 0))
          try
          {
            // Any failure, such as the package being gone, is silently ignored.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            // The current version comes from the package manager, the previous one from the stored
            // upgradeInfo.
            rwi.report.AppReporter.reportUpgraded(packageName, packageInfo.versionName, packageInfo.versionCode, cpi.upgradeInfo.name, cpi.upgradeInfo.code);
          }
          catch (Exception ignored)
          {
          }
      }
    });
  }

  public final void handleInstallResult(Context context, String packageName, CpiReportInfo info)
  {
    if (TextUtils.isEmpty(packageName))
      return;
    reportInstalledApp(context, packageName);
    // Only the exact string "1" counts as a clicked download; a null record gives false.
    boolean hasClickDownload = (info != null) && ("1".equals(info.getExtra("click_download")));
    LogUtil.log("CPI.Receiver", "hasClickDownload =" + hasClickDownload);
    // An install report needs a record with a type, a status other than INSTALL_SUCCESS, and a
    // clicked download.
    if ((info != null) && (!TextUtils.isEmpty(info.type)) && (info.status != CpiReportInfo.Status.INSTALL_SUCCESS.getValue()) && (hasClickDownload))
    {
      this.hasUploadDownloadInstall = true;
      info.reinstall = this.removedPackages.contains(packageName);
      info.fromReceiver = true;
      rwi.report.CpiReporter.reportInstall(context, info, packageName);
      if ((ModeConfig.getMode() == 2) && (rwi.config.FeatureSwitch.isEnabled()))
      {
        rwi.notify.InstallNotifier.notifyInstalled(packageName);
      }
    }
    // Started for every non-empty package name, whether or not an install report was sent.
    new rwi.async.InstallCheckTask(context, packageName).executeOnExecutor(ThreadPool.getInstance().getExecutor());
  }
}
