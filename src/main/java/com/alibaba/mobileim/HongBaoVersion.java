/*
 * Compile-time string constants recording a version string, a branch name and a commit hash.
 */
package com.alibaba.mobileim;

public class HongBaoVersion {
  public static final String VERSION = "20170901";
  public static final String GIT_BRANCH = "dev-wx-upgrade-cloudmessage-20170901";
  public static final String GIT_COMMIT = "318bc86ba97c006d4f16798341a2fcb7210dd407";
}
