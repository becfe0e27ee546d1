/*
 * Holds one static TaggedDelegate key, built once at class load from KeyDefaults.focusDefault.
 */
package app.keys;

import app.dispatch.TaggedDelegate;

public abstract class FocusKeys {
   public static final TaggedDelegate key = com.facebook.appevents.r_2.q(
      KeyDefaults.focusDefault
   );
}
