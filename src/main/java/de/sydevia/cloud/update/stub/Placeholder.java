/*
 * Empty class with no fields or methods.
 */
package de.sydevia.cloud.update.stub;

public class Placeholder {
}
