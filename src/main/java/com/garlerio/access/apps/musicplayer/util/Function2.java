package com.garlerio.access.apps.musicplayer.util;

/**
 * Maps one input to one output.
 */
public interface Function2<I, O> {
	O apply(final I input);
}
