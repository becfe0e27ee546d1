/*
 * Producer whose kind selects one of three computations over a plugin-generated descriptor. Kind 0
 * returns the child serializers from descriptor.b. Kind 1 turns the type-parameter serializers
 * from descriptor.b into a descriptor array. Any other kind combines the descriptor with the array
 * held in its j_2 lazy value.
 */
package app.serialization;

import app.functions.Producer;
import app.lazy.LazyValue;

import java.util.ArrayList;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class LazyDescriptorValue implements Producer {
   public final int kind;
   public final PluginGeneratedSerialDescriptor descriptor;

   public LazyDescriptorValue(PluginGeneratedSerialDescriptor descriptor, int kind) {
      this.kind = kind;
      this.descriptor = descriptor;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            GeneratedSerializer childSource = this.descriptor.b;
            // When b is null or gives null children, the branch falls back to
            // DescriptorSupport.defaultSerializers.
            if (childSource != null) {
               KSerializer[] children = childSource.childSerializers();
               if (children != null) {
                  return children;
               }
            }

            return DescriptorSupport.defaultSerializers;
         case 1:
            GeneratedSerializer typeSource = this.descriptor.b;
            KSerializer[] typeSerializers;
            if (typeSource != null) {
               typeSerializers = typeSource.typeParametersSerializers();
            } else {
               // With no b, typeSerializers stays null and a null list reaches toDescriptorArray.
               typeSerializers = null;
            }

            ArrayList typeDescriptors;
            if (typeSerializers != null) {
               // Collects each serializer's descriptor in the original order, with capacity preset
               // to the array length.
               typeDescriptors = new ArrayList(typeSerializers.length);

               for (KSerializer serializer : typeSerializers) {
                  typeDescriptors.add(serializer.getDescriptor());
               }
            } else {
               typeDescriptors = null;
            }

            return DescriptorSupport.toDescriptorArray(typeDescriptors);
         default:
            PluginGeneratedSerialDescriptor owner = this.descriptor;
            // getValue forces the j_2 lazy value, which must hold a SerialDescriptor array or the
            // cast throws ClassCastException.
            return DescriptorSupport.combine(owner, (SerialDescriptor[])((LazyValue)owner.j_2).getValue());
      }
   }
}
