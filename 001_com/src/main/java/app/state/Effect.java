/*
 * Single-method contract for applying an effect to an EffectTarget.
 */
package app.state;

import app.input.EffectTarget;

public interface Effect {
   void apply(EffectTarget target);
}
