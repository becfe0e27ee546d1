/*
 * Key type in which every instance equals every other and hashes like the class object, while each
 * instance builds its own Permits(4, 0).
 */
package app.session;

import app.sync.Permits;
import app.sync.SyncDefaults;

public final class BufferKey {
   public final Permits buffer;

   public BufferKey() {
      int setting = SyncDefaults.value;
      this.buffer = new Permits(4, 0);
   }

   @Override
   public final boolean equals(Object other) {
      return other instanceof BufferKey;
   }

   @Override
   public final int hashCode() {
      return BufferKey.class.hashCode();
   }
}
