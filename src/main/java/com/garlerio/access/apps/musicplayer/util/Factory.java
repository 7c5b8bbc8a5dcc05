/*
 * Produces a value of type T on demand, with no input.
 */
package com.garlerio.access.apps.musicplayer.util;

public interface Factory<T> {
	T create();
}
