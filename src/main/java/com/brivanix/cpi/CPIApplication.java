/*
 * Registers one receiver for package added and removed broadcasts when the application process
 * starts.
 */
package com.brivanix.cpi;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.brivanix.cpi.receiver.CPIReceiver;

/** Registers one long-lived CPIReceiver: removedPackages is per instance. */
public class CPIApplication extends Application
{
  @Override
  public void onCreate()
  {
    super.onCreate();
    IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
    filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
    // Package broadcasts carry a package: URI, and a filter with no data scheme matches only
    // intents that have no data.
    filter.addDataScheme("package");
    registerReceiver(new CPIReceiver(), filter);
  }
}
