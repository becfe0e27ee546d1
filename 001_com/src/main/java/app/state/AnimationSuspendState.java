/*
 * Resume frame for InteractionEffects.awaitInteraction, keeping a registry value and an
 * InteractionBegin key across suspension.
 */
package app.state;

import app.coroutines.Resumable;
import app.frames.SuspendFrame;
import app.interaction.InteractionBegin;
import app.runtime.MutableValue;

public final class AnimationSuspendState extends SuspendFrame {
   public MutableValue dispatchRegistry;
   public InteractionBegin key;
   public Object result;
   public int label;

   public AnimationSuspendState(Resumable completion) {
      super(completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      // Re-enters with null for both leading arguments and this frame as continuation, after
      // label's high bit has been set.
      return InteractionEffects.awaitInteraction(null, null, this);
   }
}
