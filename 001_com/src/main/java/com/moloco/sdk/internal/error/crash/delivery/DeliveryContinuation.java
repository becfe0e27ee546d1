/*
 * Carries the state of a suspended CrashReportDelivery.deliver call: invokeSuspend records the
 * resumed value, sets the top bit of label and re-enters deliver with this object, so deliver
 * continues from its saved step.
 */
package com.moloco.sdk.internal.error.crash.delivery;

import continuations.ContinuationImpl;

public final class DeliveryContinuation extends ContinuationImpl {
   public CrashReportDelivery L$0;
   public int label;
   public Object result;
   public final CrashReportDelivery source;

   public DeliveryContinuation(CrashReportDelivery source, ContinuationImpl completion) {
      super(completion);
      this.source = source;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // marks this call as a resumption of the suspended function
      this.label |= Integer.MIN_VALUE;
      return this.source.deliver(this);
   }
}
