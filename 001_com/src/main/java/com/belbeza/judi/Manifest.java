/*
 * Exposes one permission name as a compile-time constant string, nested under a permission class.
 */
package com.belbeza.judi;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION="com.lorbeza.jurassicworld.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
  }
}
