/*
 * Contract for acquiring pooled objects and releasing them back, and it is also closable.
 */
package app.pool;

public interface Recycler extends AutoCloseable {
	Object acquire();
	void release(Object o);
}
