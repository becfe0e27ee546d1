/*
 * Effect result that, on dispose, closes whatever interaction its MutableValue still holds. Kind 0
 * turns a start into a cancel, kind 1 turns an enter into an exit, and any other kind turns a
 * begin into an end. Each event is posted to the source's events before the value is cleared.
 */
package app.state;

import app.interaction.InteractionBegin;
import app.interaction.InteractionCancel;
import app.interaction.InteractionEnd;
import app.interaction.InteractionEnter;
import app.interaction.InteractionExit;
import app.interaction.InteractionSource;
import app.interaction.InteractionStart;
import app.runtime.EffectResult;
import app.runtime.MutableValue;

public final class DisposableHandle implements EffectResult {
   public final int kind;
   public final MutableValue state;
   public final InteractionSource scopeStore;

   public DisposableHandle(MutableValue state, InteractionSource scopeStore, int kind) {
      this.kind = kind;
      this.state = state;
      this.scopeStore = scopeStore;
   }

   // Posts the closing event for an interaction still held in the state, then clears it.
   @Override
   public final void dispose() {
      switch (this.kind) {
         case 0:
            MutableValue startState = this.state;
            InteractionStart start = (InteractionStart)startState.getValue();
            // A null value means nothing is pending, so dispose does nothing and repeat calls post
            // nothing more.
            if (start != null) {
               // scopeStore must be non-null here, or a NullPointerException is thrown before the
               // state is cleared.
               this.scopeStore.events.post(new InteractionCancel(start));
               startState.setValue(null);
            }

            return;
         case 1:
            MutableValue enterState = this.state;
            InteractionEnter enter = (InteractionEnter)enterState.getValue();
            if (enter != null) {
               InteractionExit exit = new InteractionExit(enter);
               // Only this branch allows a null scopeStore; the value is still cleared, so a later
               // dispose posts no second exit.
               if (this.scopeStore != null) {
                  this.scopeStore.events.post(exit);
               }
               enterState.setValue(null);
            }

            return;
         // Any kind other than 0 or 1 treats the value as a begin; the cast throws
         // ClassCastException if the state holds another type.
         default:
            MutableValue beginState = this.state;
            InteractionBegin begin = (InteractionBegin)beginState.getValue();
            if (begin != null) {
               this.scopeStore.events.post(new InteractionEnd(begin));
               beginState.setValue(null);
            }
      }
   }
}
