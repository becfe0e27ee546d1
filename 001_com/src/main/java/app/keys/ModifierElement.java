/*
 * Keyed element whose int kind picks one of three static keys: 0 gives NodeKeys.key, 1 gives
 * FocusKeys.key, and any other kind gives ModifierKeys.key.
 */
package app.keys;

import app.dispatch.TaggedDelegate;
import app.locals.KeyedElement;

public final class ModifierElement implements KeyedElement {
   public final int kind;

   public ModifierElement(int kind) {
      this.kind = kind;
   }

   @Override
   public final TaggedDelegate getKey() {
      switch (this.kind) {
         case 0:
            return NodeKeys.key;
         case 1:
            return FocusKeys.key;
         // Any kind other than 0 or 1, negatives included, falls through to ModifierKeys.
         default:
            return ModifierKeys.key;
      }
   }

   @Override
   public final Object getValue() {
      switch (this.kind) {
         case 0:
            return null;
         case 1:
            return null;
         default:
            return null;
      }
   }
}
