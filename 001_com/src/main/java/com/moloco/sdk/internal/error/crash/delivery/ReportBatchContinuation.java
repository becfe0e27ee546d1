/*
 * Keeps the state of a suspended CrashReportSender.sendBatch call. The L$ and I$ fields hold its
 * saved object and int locals, among them two lists and an Iterator, so it can pick up its work
 * again. invokeSuspend stores the resumed value, sets the top bit of label and re-enters sendBatch
 * with this object, passing null as the list.
 */
package com.moloco.sdk.internal.error.crash.delivery;

import continuations.ContinuationImpl;

import java.util.Iterator;
import java.util.List;

public final class ReportBatchContinuation extends ContinuationImpl {
   public CrashReportSender L$0;
   public String L$1;
   public List L$2;
   public List L$3;
   public Iterator L$4;
   public int I$0;
   public int I$1;
   public int label;
   public Object result;
   public final CrashReportSender sender;

   public ReportBatchContinuation(CrashReportSender sender, ContinuationImpl completion) {
      super(completion);
      this.sender = sender;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // marks this call as a resumption of the suspended function
      this.label |= Integer.MIN_VALUE;
      return this.sender.sendBatch((List)null, this);
   }
}
