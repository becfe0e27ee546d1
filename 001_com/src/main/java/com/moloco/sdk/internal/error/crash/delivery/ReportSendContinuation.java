/*
 * Keeps the state of a suspended CrashReportSender.send call: a saved object, a CrashReportPayload
 * and a long. invokeSuspend stores the resumed value, sets the top bit of label and re-enters send
 * with this object, passing 0L.
 */
package com.moloco.sdk.internal.error.crash.delivery;

import com.moloco.sdk.internal.error.crash.model.CrashReportPayload;

import continuations.ContinuationImpl;

public final class ReportSendContinuation extends ContinuationImpl {
   public Object L$0;
   public CrashReportPayload L$1;
   public long J$0;
   public int label;
   public Object result;
   public final CrashReportSender sender;

   public ReportSendContinuation(CrashReportSender sender, ContinuationImpl completion) {
      super(completion);
      this.sender = sender;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // marks this call as a resumption of the suspended function
      this.label |= Integer.MIN_VALUE;
      return this.sender.send(0L, this);
   }
}
