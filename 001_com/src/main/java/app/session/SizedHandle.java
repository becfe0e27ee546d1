/*
 * A SourceInfo carrying one int size that is fixed at construction.
 */
package app.session;

import app.ads.SourceInfo;

public final class SizedHandle extends SourceInfo {
   public final int size;

   public SizedHandle(int size) {
      this.size = size;
   }
}
