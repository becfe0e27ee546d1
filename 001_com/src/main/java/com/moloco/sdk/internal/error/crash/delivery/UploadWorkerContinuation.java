/*
 * Keeps the state of a suspended CrashReportUploadWorker.doWork call, including a saved String and
 * a long. invokeSuspend stores the resumed value, sets the top bit of label and re-enters doWork
 * with this object, so doWork continues from its saved step.
 */
package com.moloco.sdk.internal.error.crash.delivery;

import continuations.ContinuationImpl;

import coroutines.Continuation;

public final class UploadWorkerContinuation extends ContinuationImpl {
   public CrashReportUploadWorker L$0;
   public String L$1;
   public long J$0;
   public int label;
   public Object result;
   public final CrashReportUploadWorker worker;

   public UploadWorkerContinuation(CrashReportUploadWorker worker, Continuation completion) {
      super(completion);
      this.worker = worker;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // marks this call as a resumption of the suspended function
      this.label |= Integer.MIN_VALUE;
      return this.worker.doWork(this);
   }
}
