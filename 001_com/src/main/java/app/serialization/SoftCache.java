/*
 * One volatile SoftReference slot, initially null, whose referent the collector may clear.
 */
package app.serialization;

import java.lang.ref.SoftReference;

public final class SoftCache {
   public volatile SoftReference cache = null;
}
