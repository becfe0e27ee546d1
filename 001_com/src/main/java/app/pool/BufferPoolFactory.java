/*
 * Builds and resets pooled objects, with the kind number choosing the object type: 4096-byte
 * arrays, batches of int arrays, 768-slot int tables filled with -1, or 2048-char arrays. create
 * makes a fresh object and recycle puts a used one back into the same starting state, so both
 * switches must keep their kinds in step.
 */
package app.pool;

import buffers.ArrayBatch;
import buffers.ArrayRecycling;
import collections.ArrayHelpers;

import java.util.ArrayList;
import java.util.Arrays;

public final class BufferPoolFactory extends ObjectFactory {
    public final int kind;
    public BufferPoolFactory(int maxCapacity, int kind) {
        super(maxCapacity);
        this.kind = kind;
    }

    @Override
    public Object recycle(final Object object) {
        // Kind 1 releases each held int array to the shared recycler and then clears the list, so
        // a reused batch starts empty like a new one. Kind 2 refills with -1 to match create.
        switch (kind) {
            case 0:
                return object; // no need to recycle
            case 1:
                final var protocolPool = (ArrayBatch) object;
                final var payloadBufferPool = protocolPool.arrays;
                for (final int[] buffer : (ArrayList<int[]>) payloadBufferPool) {
                    ArrayRecycling.shared.release(buffer);
                }
                payloadBufferPool.clear();
                return protocolPool;
            case 2:
                final var nTable = (int[]) object;
                ArrayHelpers.fill(-1, nTable);
                return nTable;
            default:
                return object;
        }
    }

    @Override
    public final Object create() {
        switch (kind) {
            case 0:
                return new byte[4096];
            case 1:
                final var pool = new ArrayBatch();
                pool.arrays = new ArrayList<>();
                return pool;
            case 2:
                final var a = new int[768];
                Arrays.fill(a, -1);
                return a;
            default:
                return new char[2048];
        }
    }
}
