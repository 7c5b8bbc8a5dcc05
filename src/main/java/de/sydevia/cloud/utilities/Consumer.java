/*
 * Single-method callback that takes one value and returns nothing.
 */
package de.sydevia.cloud.utilities;

public interface Consumer<T> {
    void consume(T t);
}
