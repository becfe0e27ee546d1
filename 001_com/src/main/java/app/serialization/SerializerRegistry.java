/*
 * Holds one raw-typed ConcurrentHashMap, created per instance, for concurrent lookups.
 */
package app.serialization;

import java.util.concurrent.ConcurrentHashMap;

public final class SerializerRegistry {
   public final ConcurrentHashMap serializerCache = new ConcurrentHashMap();
}
