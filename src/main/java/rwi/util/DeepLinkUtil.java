package rwi.util;

import android.net.Uri;
import android.text.TextUtils;

public class DeepLinkUtil
{
  public static boolean isSupported(String url)
  {
    return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(Uri.parse(url).getScheme());
  }
}
