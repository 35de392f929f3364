/*
 * Report info for one package: offer fields, two flags and a JSON object of extras that is read by
 * key. Status maps each state to the integer that is stored.
 */
package rwi.model;

import org.json.JSONObject;

public class CpiReportInfo
{
  public String type;
  public int status;
  public String offerId;
  public String trackingData;
  public boolean reinstall;
  public boolean fromReceiver;
  public JSONObject extras;

  public String getExtra(String key)
  {
    // Null when there are no extras or the key is missing.
    return this.extras == null ? null : this.extras.optString(key, null);
  }

  public enum Status
  {
    INSTALL_SUCCESS(1);

    private final int value;

    Status(int value)
    {
      this.value = value;
    }

    public int getValue()
    {
      return this.value;
    }
  }
}
