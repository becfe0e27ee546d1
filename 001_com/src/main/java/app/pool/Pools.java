/*
 * Holds one shared factory of 4096-byte arrays with maximum capacity 128.
 */
package app.pool;

public abstract class Pools {
	public static final BufferPoolFactory byteBufferPool = new BufferPoolFactory(128, 0);
}
