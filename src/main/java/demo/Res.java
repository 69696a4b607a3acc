/*
 * Static flags and strings that choose the game URL, localization and login SDK.
 */
package demo;

public class Res {
  public  static  String gameUrl="";
  public  static String localize="";

  public  static boolean use4399=false;
  public  static boolean useTencent=false;
  public  static boolean usePhone=false;

}
