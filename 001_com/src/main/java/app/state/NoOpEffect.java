package app.state;

import app.input.EffectTarget;

public final class NoOpEffect implements Effect {
   public static final NoOpEffect INSTANCE = new NoOpEffect();

   @Override
   public void apply(EffectTarget target) {
      // Leaves the target alone; use INSTANCE as the shared copy.
   }
}
