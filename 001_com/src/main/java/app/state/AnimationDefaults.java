package app.state;

import app.dispatch.TaggedDelegate;

public abstract class AnimationDefaults {
   /**
    * Built once when the class initializes, from the animation default.
    */
   public static final TaggedDelegate defaultKey = com.facebook.appevents.r_2.q(
      LocalDefaults.animationDefault
   );
}
