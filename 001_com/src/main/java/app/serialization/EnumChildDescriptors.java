/*
 * Producer that builds a new array of size child descriptors on every invoke. Each one is made by
 * DescriptorFactory.build with KindValues.entryKind and an empty child array. Its name joins stem
 * and the i-th element of enumDescriptor.e, so stem "Color" and element "RED" give "Color.RED".
 */
package app.serialization;

import app.functions.Producer;
import app.kinds.KindValues;
import app.proxy.DescriptorFactory;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.internal.EnumDescriptor;

public final class EnumChildDescriptors implements Producer {
   public final EnumDescriptor enumDescriptor;
   public final int size;
   public final String stem;

   public EnumChildDescriptors(int size, String stem, EnumDescriptor enumDescriptor) {
      this.size = size;
      this.stem = stem;
      this.enumDescriptor = enumDescriptor;
   }

   @Override
   public final Object invoke() {
      // Size zero yields an empty array; a negative size throws NegativeArraySizeException, and a
      // size beyond the length of enumDescriptor.e throws ArrayIndexOutOfBoundsException.
      SerialDescriptor[] descriptors = new SerialDescriptor[this.size];

      // One descriptor per entry, named "<stem>.<entry>".
      for (int i = 0; i < this.size; i++) {
         descriptors[i] = DescriptorFactory.build(
            this.stem + "." + this.enumDescriptor.e[i], KindValues.entryKind, new SerialDescriptor[0]
         );
      }

      return descriptors;
   }
}
