/*
 * Resume frame for PageLoader.load: on resumption it stores the incoming value in result, sets the
 * high bit of label and calls load again with itself as the frame.
 */
package app.paging;

import app.coroutines.Resumable;
import app.frames.SuspendFrame;

public final class SuspendingContinuation extends SuspendFrame {
   public final PageLoader loader;
   public Object result;
   public int label;

   public SuspendingContinuation(PageLoader loader, Resumable completion) {
      super(completion);
      this.loader = loader;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The high bit of the label marks a resumed call.
      this.label |= Integer.MIN_VALUE;
      return this.loader.load(this);
   }
}
