/*
 * Holds one static TaggedDelegate key, built once at class load from KeyDefaults.modifierDefault.
 */
package app.keys;

import app.dispatch.TaggedDelegate;

public abstract class ModifierKeys {
   public static final TaggedDelegate key = com.facebook.appevents.r_2.q(
      KeyDefaults.modifierDefault
   );
}
