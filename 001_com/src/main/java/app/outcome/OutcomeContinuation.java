/*
 * Bridges an Android OutcomeReceiver callback to a suspended continuation. The inherited
 * AtomicBoolean starts false, and onError and onResult race on compareAndSet(false, true); only
 * the winner resumes, with an error wrapped by Results.failure and a result passed through as is.
 * Because the flag is atomic, this holds when callbacks arrive on different threads.
 */
package app.outcome;

import android.os.OutcomeReceiver;

import app.results.Results;
import app.resume.PendingContinuation;

import java.util.concurrent.atomic.AtomicBoolean;

// Resumes the continuation with the first outcome only; later ones are ignored.
public final class OutcomeContinuation extends AtomicBoolean implements OutcomeReceiver {
   public final PendingContinuation continuation;

   public OutcomeContinuation(PendingContinuation continuation) {
      super(false);
      this.continuation = continuation;
   }

   public final void onError(Throwable error) {
      if (this.compareAndSet(false, true)) {
         this.continuation.resumeWith(Results.failure(error));
      }
   }

   public final void onResult(Object result) {
      if (this.compareAndSet(false, true)) {
         this.continuation.resumeWith(result);
      }
   }

   @Override
   public String toString() {
      // Reports whether an outcome has already been taken, for example "outcomeReceived = true"
      // after onResult.
      return "ContinuationOutcomeReceiver(outcomeReceived = " + this.get() + ")";
   }
}
