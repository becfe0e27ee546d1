/*
 * Last-page position whose instances all compare equal and share one fixed hash code; INSTANCE is
 * the shared copy.
 */
package app.paging;

import app.positions.PagePosition;

public final class LastPage extends PagePosition {
   public static final LastPage INSTANCE = new LastPage();

   public LastPage() {
      super(0);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else {
         // Equality is by type only, since LastPage adds no state of its own.
         return other instanceof LastPage ? true : false;
      }
   }

   @Override
   public int hashCode() {
      return 967869129;
   }

   @Override
   public String toString() {
      return "Last";
   }
}
