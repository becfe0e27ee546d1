/*
 * Connection that opens a file through its FileStore as a buffered DataSource at most once, and on
 * close releases that source together with an optional cache entry. Both methods synchronize on
 * the instance, so the open-once check and the closed flag hold across threads.
 */
package app.session;

import app.ads.SourceInfo;
import app.cache.CacheEntry;
import app.closing.Closer;
import app.io.BufferedDataSource;
import app.io.DataSource;
import app.io.FilePath;
import app.io.FileStore;
import app.streams.Streams;

public final class ConnectionSource extends ConnectionBase {
   public final FileStore client;
   public final FilePath config;
   public boolean closed;
   public final CacheEntry cache;
   public BufferedDataSource handle;
   public final String name;

   public ConnectionSource(FilePath config, FileStore client, String name, CacheEntry cache) {
      this.config = config;
      this.client = client;
      this.name = name;
      this.cache = cache;
   }

   @Override
   public final SourceInfo getHandle() {
      // No handle is exposed; this always returns null.
      return null;
   }

   // Opens the buffered source on first use and reuses it until closed.
   @Override
   public final synchronized DataSource getSession() {
      if (this.closed) {
         // After close every call fails, even if a source was opened before.
         throw new IllegalStateException("closed");
      } else {
         BufferedDataSource current = this.handle;
         BufferedDataSource opened = current;
         if (current == null) {
            // If open throws, handle stays null and a later call tries to open again.
            opened = Streams.buffered(this.client.open(this.config));
            this.handle = opened;
         }

         return opened;
      }
   }

   @Override
   public final synchronized void close() {
      // Setting closed first makes later getSession calls fail; neither field is cleared, so a
      // second close closes the same handle and entry again.
      this.closed = true;
      BufferedDataSource current = this.handle;
      if (current != null) {
         Closer.close(current);
      }

      CacheEntry entry = this.cache;
      // cache may be null and is closed only when one was supplied.
      if (entry != null) {
         Closer.close(entry);
      }
   }
}
