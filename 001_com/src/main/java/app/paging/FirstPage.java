/*
 * First-page position, passing 0 to the PagePosition constructor.
 */
package app.paging;

import app.positions.PagePosition;

public final class FirstPage extends PagePosition {
   public FirstPage() {
      super(0);
   }
}
