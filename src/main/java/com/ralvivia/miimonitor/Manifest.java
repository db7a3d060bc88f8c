/*
 * Holds the permission name string used for the app's cloud messages.
 */
package com.ralvivia.miimonitor;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.ralvivia.miimonitor.permission.C2D_MESSAGE";
  }
}
