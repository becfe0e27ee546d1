/*
 * Resume frame for InteractionEffects.awaitState that keeps a registry value across suspension.
 */
package app.state;

import app.coroutines.Resumable;
import app.frames.SuspendFrame;
import app.runtime.MutableValue;

public final class DelayContinuation extends SuspendFrame {
   public MutableValue dispatchRegistry;
   public Object result;
   public int label;

   public DelayContinuation(Resumable completion) {
      super(completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      // Re-enters with null for both leading arguments, after label's high bit has been set.
      return InteractionEffects.awaitState(null, null, this);
   }
}
