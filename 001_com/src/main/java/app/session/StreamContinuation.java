/*
 * Resume frame for StreamRunner.run that keeps buffer, value and result across suspension. On
 * resumption it stores the incoming value, sets the high bit of label and calls run again with
 * itself.
 */
package app.session;

import app.frames.SuspendFrame;
import app.sync.Permits;

public final class StreamContinuation extends SuspendFrame {
   public Permits buffer;
   public final StreamRunner runner;
   public int label;
   public Object result;
   public Object value;

   public StreamContinuation(StreamRunner runner, SuspendFrame caller) {
      super(caller);
      this.runner = runner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.runner.run(this);
   }
}
