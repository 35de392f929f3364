package rwi.model;

import rwi.entity.UpgradeInfo;

public class CpiRecord
{
  public Long timestamp;
  public UpgradeInfo upgradeInfo;
}
