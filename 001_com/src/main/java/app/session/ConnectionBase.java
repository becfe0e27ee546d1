/*
 * Closeable base that declares accessors for a SourceInfo handle and a DataSource session.
 */
package app.session;

import app.ads.SourceInfo;
import app.io.DataSource;

import java.io.Closeable;

public abstract class ConnectionBase implements Closeable {
   public abstract SourceInfo getHandle();

   public abstract DataSource getSession();
}
