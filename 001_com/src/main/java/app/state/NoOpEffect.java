package app.state;

import app.input.EffectTarget;

public final class NoOpEffect implements Effect {
   public static final NoOpEffect INSTANCE = new NoOpEffect();

   @Override
   public void apply(EffectTarget target) {
      // apply still calls trigger; use INSTANCE as the shared copy.
      target.trigger();
   }
}
