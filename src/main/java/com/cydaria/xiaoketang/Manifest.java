/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.cydaria.xiaoketang;

public final class Manifest {
  public static final class permission {
    public static final String xiaoketang = "getui.permission.GetuiService.com.cydaria.xiaoketang";
  }
}
