/*
 * Holds two replaceable factory functions in volatile static fields, so a replacement written by
 * one thread is visible to readers on other threads.
 */
package com.moloco.sdk.internal.error.crash.delivery;

import functions.FactoryFunction;

public abstract class CrashDeliveryFactories {
   public static volatile FactoryFunction primaryFactory = new androidx.work.impl.utils.e_2(17);
   public static volatile FactoryFunction secondaryFactory = new androidx.work.impl.utils.e_2(18);
}
