/*
 * Keeps per-package report info and records as JSON strings in the private preferences file
 * cpi_store, under the keys info_ and record_ followed by the package name. The readers parse the
 * string into model objects and return null when nothing valid is stored. setStatus rewrites one
 * field of the stored info and commits it synchronously.
 */
package rwi.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rwi.entity.UpgradeInfo;
import rwi.model.CpiRecord;
import rwi.model.CpiReportInfo;

public class CpiStore
{
  private final SharedPreferences prefs;

  private CpiStore(Context context)
  {
    this.prefs = context.getSharedPreferences("cpi_store", Context.MODE_PRIVATE);
  }

  /** Android caches the preferences themselves, so each call makes a store on the given Context. */
  public static CpiStore getInstance(Context context)
  {
    return new CpiStore(context);
  }

  private JSONObject read(String key)
  {
    try
    {
      // An absent key, or a string that is not a JSON object, throws JSONException here, so read
      // returns null.
      return new JSONObject(this.prefs.getString(key, ""));
    }
    catch (JSONException e)
    {
      return null;
    }
  }

  /** The package's info; when offerId is not empty, only if the info is that offer's. */
  public CpiReportInfo getReportInfo(String packageName, String offerId)
  {
    JSONObject json = read("info_" + packageName);
    if (json == null)
      return null;
    CpiReportInfo info = new CpiReportInfo();
    info.type = json.optString("type", null);
    // optInt gives 0 when status is absent, so info that was never marked reads as status 0.
    info.status = json.optInt("status");
    info.offerId = json.optString("offerId", null);
    info.trackingData = json.optString("trackingData", null);
    info.extras = json.optJSONObject("extras");
    // Checked after parsing. For example, a stored offerId "o" asked for with "x" gives null,
    // while an empty or null offerId returns the info whatever its offer.
    if (!TextUtils.isEmpty(offerId) && !offerId.equals(info.offerId))
      return null;
    return info;
  }

  public CpiRecord getRecord(String packageName)
  {
    JSONObject json = read("record_" + packageName);
    if (json == null)
      return null;
    CpiRecord record = new CpiRecord();
    record.timestamp = json.optLong("timestamp");
    JSONObject upgrade = json.optJSONObject("upgradeInfo");
    if (upgrade != null)
    {
      record.upgradeInfo = new UpgradeInfo();
      record.upgradeInfo.name = upgrade.optString("name", null);
      record.upgradeInfo.code = upgrade.optInt("code");
    }
    return record;
  }

  public void setStatus(String packageName, int status)
  {
    String key = "info_" + packageName;
    try
    {
      // put replaces only status and keeps the other stored fields; commit blocks until the file
      // is written.
      this.prefs.edit().putString(key, new JSONObject(this.prefs.getString(key, "")).put("status", status).toString()).commit();
    }
    catch (JSONException e)
    {
      // no stored info: nothing to mark
    }
  }
}
