/*
 * A record read from storage: a timestamp and, when stored, upgrade info.
 */
package rwi.model;

import rwi.entity.UpgradeInfo;

public class CpiRecord
{
  public long timestamp;
  public UpgradeInfo upgradeInfo;
}
