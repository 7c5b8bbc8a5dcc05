/*
 * Single-method function mapping one value to a result of another type.
 */
package de.sydevia.cloud.utilities;

public interface Mapper<P, R> {

    R apply(P p);
}
