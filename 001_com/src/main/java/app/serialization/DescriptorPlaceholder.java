/*
 * Empty abstract class with no members; it cannot be instantiated directly.
 */
package app.serialization;

public abstract class DescriptorPlaceholder {
}
