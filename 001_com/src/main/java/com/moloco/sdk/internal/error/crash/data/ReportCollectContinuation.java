/*
 * Carries the state of a suspended CrashReportRepository.collectReports call: invokeSuspend saves
 * the resumed value in result, sets the top bit of label and re-enters collectReports with this
 * object, so the call continues from its saved label.
 */
package com.moloco.sdk.internal.error.crash.data;

import continuations.ContinuationImpl;

public final class ReportCollectContinuation extends ContinuationImpl {
   public CrashReportRepository L$0;
   public int label;
   public Object result;
   public final CrashReportRepository source;

   public ReportCollectContinuation(CrashReportRepository source, ContinuationImpl completion) {
      super(completion);
      this.source = source;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // marks this call as a resumption of the suspended function
      this.label |= Integer.MIN_VALUE;
      return this.source.collectReports(0L, this);
   }
}
