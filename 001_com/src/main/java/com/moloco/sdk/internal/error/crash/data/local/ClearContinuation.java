/*
 * Carries the state of a suspended CrashReportStore.clear call: invokeSuspend keeps the resumed
 * value in result, sets the top bit of label and re-enters clear with this object, so clear
 * continues from its saved step.
 */
package com.moloco.sdk.internal.error.crash.data.local;

import continuations.ContinuationImpl;

import store.CrashReportStore;

public final class ClearContinuation extends ContinuationImpl {
   public CrashReportStore L$0;
   public int label;
   public Object result;
   public final CrashReportStore source;

   public ClearContinuation(CrashReportStore source, ContinuationImpl completion) {
      super(completion);
      this.source = source;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // marks this call as a resumption of the suspended function
      this.label |= Integer.MIN_VALUE;
      return this.source.clear(0L, this);
   }
}
