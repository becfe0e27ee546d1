package fensatix

import com.facebook.m0_2
import crashreports.CrashReportBuilder
import crashtypes.CrashType
import errorlogging.ErrorLogger
import java.util.Collections
import java.util.WeakHashMap

/**
 * Keeps track of objects that have crashed, so that callers can check for this state.
 */
public object CrashGuard {
    /**
     * Defaults to false; while false, reportCrash neither records nor logs anything.
     */
    @JvmField
    public var enabled: Boolean = false

    // Using a WeakHashMap to prevent memory leaks. The keys are weakly held, so if the
    // crashed object is garbage collected elsewhere, it will be removed from the set
    // automatically.
    @JvmField
    public val crashedObjects: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())

    /**
     * Reports that an object has crashed.
     *
     * If CrashGuard is enabled, the object is added to a set of crashed instances. If
     * [m0_2.c] returns true, the exception is also passed to [ErrorLogger] and a
     * crash report is built and saved.
     *
     * @param o The object that crashed.
     * @param e The exception that was thrown.
     */
    @JvmStatic
    public fun reportCrash(o: Any, e: Throwable?) {
        if (enabled) {
            // Recorded before the m0_2 check, so isCrashed reports the object even when logging
            // and the report are skipped.
            crashedObjects.add(o)

            if (m0_2.c()) {
                ErrorLogger.log(e)
                CrashReportBuilder.build(e, CrashType.FensaTix).save()
            }
        }
    }

    /**
     * Checks if the given object has been reported as crashed.
     *
     * @param o The object to check.
     * @return `true` if the object has crashed, `false` otherwise
     */
    @JvmStatic
    public fun isCrashed(o: Any): Boolean {
        // Works whether or not enabled is set. WeakHashMap matches keys by equals and hashCode,
        // not identity.
        return crashedObjects.contains(o)
    }
}
