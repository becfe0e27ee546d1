/*
 * Keeps the state of a suspended CrashReportSender.delete call, including a saved String in L$1.
 * invokeSuspend stores the resumed value, sets the top bit of label and re-enters delete with this
 * object, passing 0L and null as the arguments.
 */
package com.moloco.sdk.internal.error.crash.delivery;

import continuations.ContinuationImpl;

public final class ReportDeleteContinuation extends ContinuationImpl {
   public CrashReportSender L$0;
   public String L$1;
   public int label;
   public Object result;
   public final CrashReportSender sender;

   public ReportDeleteContinuation(CrashReportSender sender, ContinuationImpl completion) {
      super(completion);
      this.sender = sender;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // marks this call as a resumption of the suspended function
      this.label |= Integer.MIN_VALUE;
      return this.sender.delete(0L, (String)null, this);
   }
}
