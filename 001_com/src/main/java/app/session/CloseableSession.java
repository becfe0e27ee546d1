/*
 * A SourceInfo subclass that adds no members of its own.
 */
package app.session;

import app.ads.SourceInfo;

public final class CloseableSession extends SourceInfo {
}
