/*
 * Serializer contract that adds childSerializers; typeParametersSerializers returns
 * DescriptorSupport.defaultSerializers unless overridden.
 */
package app.serialization;

import kotlinx.serialization.KSerializer;

public interface GeneratedSerializer extends KSerializer {
   default KSerializer[] typeParametersSerializers() {
      return DescriptorSupport.defaultSerializers;
   }

   KSerializer[] childSerializers();
}
