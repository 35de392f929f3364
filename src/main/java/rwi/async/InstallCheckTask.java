/*
 * Checks on a background thread whether the package is installed. If it is, writes the success
 * status code into the package's stored report info.
 */
package rwi.async;

import android.content.Context;
import android.os.AsyncTask;

import rwi.model.CpiReportInfo;
import rwi.storage.CpiStore;
import rwi.util.PackageUtil;

/** Marks the package's stored report info INSTALL_SUCCESS once the package is really installed. */
public class InstallCheckTask extends AsyncTask<Void, Void, Void>
{
  private final Context context;
  private final String packageName;

  public InstallCheckTask(Context context, String packageName)
  {
    this.context = context;
    this.packageName = packageName;
  }

  @Override
  protected Void doInBackground(Void... params)
  {
    // getPackageInfo gives null when the package manager does not know the name; setStatus changes
    // nothing when no info is stored.
    if (PackageUtil.getPackageInfo(this.context, this.packageName) != null)
      CpiStore.getInstance(this.context).setStatus(this.packageName, CpiReportInfo.Status.INSTALL_SUCCESS.getValue());
    return null;
  }
}
