/*
 * Groups video file paths that look like episodes of one series. getTitle strips the directory,
 * the extension, and the last run of number characters (digits, Chinese numerals and episode
 * markers from NUMBER_SET) together with anything after it. filter keeps paths whose title matches
 * the given path's title, numbers them with NumberFilter, drops repeated numbers and sorts by
 * number. NameBean carries each match; it orders by number but counts as equal by path.
 */
package com.qihoo.video.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class VideoNameFilter
{
  /**
   * Returns an empty list for a blank path, a null or empty list, or a blank title; otherwise the
   * matching entries plus the given path itself.
   */
  public List<NameBean> filter(String path, List<String> pathList)
  {
    ArrayList result = new ArrayList();
    if ((path == null) || (path.trim().length() == 0))
      return result;
    if ((pathList == null) || (pathList.size() == 0))
      return result;
    String title = getTitle(path);
    if (title.trim().length() == 0)
      return result;
    HashSet numberSet = new HashSet();
    Iterator iterator = pathList.iterator();
    while (true)
    {
      if (!iterator.hasNext())
      {
        // Runs once the list is exhausted: the given path joins with number 0, unless an entry
        // with the same path was already added, since NameBean equality uses path only.
        NameBean currentBean = new NameBean();
        currentBean.name = getNameFromPath(path);
        currentBean.number = 0;
        currentBean.path = path;
        if (!result.contains(currentBean))
          result.add(currentBean);
        // Ascending by number, so the number-0 entry lands ahead of any entry with a larger
        // number.
        Collections.sort(result);
        break;
      }
      String item = (String)iterator.next();
      String itemTitle = getTitle(item);
      // Titles match ignoring case, so "Show" and "show" group together.
      if (!title.equalsIgnoreCase(itemTitle))
        continue;
      String name = getNameFromPath(item);
      int number = NumberFilter.getVideoNumber(name);
      // -1 means no number was found; only the first path with each number is kept.
      if ((number == -1) || (numberSet.contains(Integer.valueOf(number))))
        continue;
      NameBean bean = new NameBean();
      bean.name = name;
      bean.number = number;
      bean.path = item;
      result.add(bean);
      numberSet.add(Integer.valueOf(number));
    }
    return result;
  }

  public List<NameBean> filter2(String path, List<String> pathList)
  {
    List<NameBean> result = new ArrayList<NameBean>();
    return result;
  }

  /**
   * Example: "/sdcard/Show第3集.mp4" gives the name "Show第3集"; the number run "第3集" starts at index
   * 4, so the title is "Show". When the whole name is number characters the head is 0, and the
   * name is kept unchanged.
   */
  public static String getTitle(String path)
  {
    if (path == null)
      return "";
    String name = getNameFromPath(path);
    int index = getLastNumberHead(name);
    if (index > 0)
      name = name.substring(0, index);
    return name;
  }

  // Start index of the trailing run of number characters, or -1 if there is none
  private static int getLastNumberHead(String text)
  {
    if (text == null || text.trim().length() == 0)
      return -1;

    int tail = -1;
    int head = -1;
    int i = text.length() - 1;

    // Scans from the end: tail marks the first number character found, and the loop stops at the
    // first non-number character before it, so head is one past that character. The run need not
    // end the text: "ab12c" gives 2, the same as "ab12".
    while (i >= 0) {
        char c = text.charAt(i);

        if (NUMBER_SET.contains(Character.valueOf(c))) {
            if (tail == -1) {
                tail = i;
            }
            if (i == 0) {
                head = 0;
            }
        } else {
            if (tail >= 0) {
                head = i + 1;
                break;
            }

            // A non-number character seen before any number character keeps head at -1 and the
            // scan goes on; an empty or blank text returns -1 earlier.
            head = -1;
        }

        i--;

    }

    return head;
  }

  public static class NameBean
    implements Comparable<NameBean>
  {
    public int number;
    public String name;
    public String path;

    public NameBean()
    {
    }

    public NameBean(String path)
    {
      this.path = path;
    }

    /**
     * Plain subtraction: the result is negative when this number is smaller, so sorting is
     * ascending.
     */
    public int compareTo(NameBean nameBean)
    {
      return this.number - nameBean.number;
    }

    public String toString() {
        return "NameBean{" +
                "number=" + number +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                '}';
    }

    /**
     * Only path decides equality and hash, so two beans with different numbers but the same path
     * are equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NameBean nameBean = (NameBean) o;

        return path.equals(nameBean.path);
    }

    public int hashCode() {
        return path.hashCode();
    }
  }

  /**
   * Takes the text after the last '/' and before the last '.', ignoring a '.' that sits in a
   * directory: "/a/b.c/file" gives "file" and "clip.mp4" gives "clip".
   */
  public static String getNameFromPath(String path) {
    if (TextUtils.isEmpty(path)) {
      return "";
    }
    int start = path.contains("/") ? path.lastIndexOf('/') + 1 : 0;
    int end = path.lastIndexOf('.') >= start ? path.lastIndexOf('.') : path.length();
    return path.substring(start, end);
  }

  private static Set<Character> NUMBER_SET = new HashSet();

  static {
    // Each character becomes one set entry; the repeated '0' adds nothing.
    String numbers = "01234567890第集一二三四五六七八九壹贰叁肆伍陆柒捌玖十百千拾佰仟万亿○Ｏ零";
    int i = 0;
    while (i < numbers.length()) {
      NUMBER_SET.add(Character.valueOf(numbers.charAt(i)));
      i += 1;
    }
  }


}
