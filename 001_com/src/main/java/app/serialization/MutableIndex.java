/*
 * Abstract holder of an int index and a value; increment adds one through the getter and setter,
 * wrapping from Integer.MAX_VALUE to MIN_VALUE.
 */
package app.serialization;

public abstract class MutableIndex {
   public static void increment(MutableIndex index) {
      index.setIndex(index.getIndex() + 1);
   }

   public abstract int getIndex();

   public abstract Object getValue();

   public abstract void setIndex(int index);
}
