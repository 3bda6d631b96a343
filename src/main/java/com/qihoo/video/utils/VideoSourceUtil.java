/*
 * Maps a website key to the drawable id of its source icon. The map is filled on the first lookup,
 * and keys are matched after lowercasing with the default locale; several aliases point to the
 * same icon. An unknown key falls back to ic_source_other, and a null key gives -1. equals
 * compares a key's icon id with a given id.
 */
package com.qihoo.video.utils;

import com.qihoo.video.R;

import java.util.HashMap;
import java.util.Locale;

public class VideoSourceUtil
{
  private static HashMap<String, Integer> iconMap = new HashMap();

  /**
   * True when webSite resolves to resId; since null resolves to -1, a null site equals only -1,
   * and every unknown site equals the ic_source_other id.
   */
  public static boolean equals(String webSite, int resId)
  {
    if(getVideoSourceResouceId(webSite) == resId) {
        return true;
    }
    return false;
  }

  public static int getVideoSourceResouceId(String webSite)
  {
    // Filled once; later calls skip this block because the map is no longer empty.
    if (iconMap.isEmpty())
    {
      iconMap.put("cntv", Integer.valueOf(R.drawable.ic_source_cntv));
      iconMap.put("sohu", Integer.valueOf(R.drawable.ic_source_sohu));
      iconMap.put("baofen", Integer.valueOf(R.drawable.ic_source_baofeng));
      iconMap.put("funshion", Integer.valueOf(R.drawable.ic_source_fengxing));
      iconMap.put("fengxing", Integer.valueOf(R.drawable.ic_source_fengxing));
      iconMap.put("qiyi", Integer.valueOf(R.drawable.ic_source_qiyi));
      iconMap.put("iqiyi", Integer.valueOf(R.drawable.ic_source_qiyi));
      iconMap.put("letv", Integer.valueOf(R.drawable.ic_source_leshi));
      iconMap.put("leshi", Integer.valueOf(R.drawable.ic_source_leshi));
      iconMap.put("levp", Integer.valueOf(R.drawable.ic_source_leshi));
      iconMap.put("m1905", Integer.valueOf(R.drawable.ic_source_dianying));
      iconMap.put("pptv", Integer.valueOf(R.drawable.ic_source_pptv));
      iconMap.put("tencent", Integer.valueOf(R.drawable.ic_source_teng));
      iconMap.put("tudou", Integer.valueOf(R.drawable.ic_source_tudou));
      iconMap.put("xunlei", Integer.valueOf(R.drawable.ic_source_xunlei));
      iconMap.put("taomi", Integer.valueOf(R.drawable.ic_source_tao));
      iconMap.put("kumi", Integer.valueOf(R.drawable.ic_source_kumi));
      iconMap.put("pps", Integer.valueOf(R.drawable.ic_source_ppstream));
      iconMap.put("youku", Integer.valueOf(R.drawable.ic_source_youku));
      iconMap.put("56com", Integer.valueOf(R.drawable.ic_source_fiftysix));
      iconMap.put("imgo", Integer.valueOf(R.drawable.ic_source_hunan));
      iconMap.put("bstapp", Integer.valueOf(R.drawable.ic_source_beisu));
      iconMap.put("bestv", Integer.valueOf(R.drawable.ic_source_beisu));
      iconMap.put("brtn", Integer.valueOf(R.drawable.ic_source_qitajiemu));
      iconMap.put("cztv", Integer.valueOf(R.drawable.ic_source_cztv));
    }
    int resId = -1;
    if(webSite != null) {
        // Lowercasing uses the default locale, so it follows device language rules; the keys in
        // the map are plain ASCII lowercase.
        String source = webSite.toLowerCase(Locale.getDefault());
        if (iconMap.containsKey(source)) {
            resId = iconMap.get(source).intValue();
        } else {
            resId = R.drawable.ic_source_other;
        }
    }
    return resId;
  }
}
