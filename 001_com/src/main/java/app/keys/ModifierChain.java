/*
 * Builds two shared values at class load: a chain of ModifierElement kinds 0, 1 and 2 joined in
 * that order by then, and a key from KeyDefaults.chainDefault.
 */
package app.keys;

import app.dispatch.TaggedDelegate;
import app.modifiers.Chainable;

public abstract class ModifierChain {
   public static final Chainable chain = new ModifierElement(0)
      .then(new ModifierElement(1))
      .then(new ModifierElement(2));
   public static final TaggedDelegate keyDefault = com.facebook.appevents.r_2.q(
      KeyDefaults.chainDefault
   );
}
