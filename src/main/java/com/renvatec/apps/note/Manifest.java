/*
 * Holds the app-specific C2D_MESSAGE permission name as a string constant for use in code.
 */
package com.renvatec.apps.note;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.renvatec.apps.note.permission.C2D_MESSAGE";
  }
}
