package com.garlerio.access.apps.musicplayer.util;

import android.view.View;

import de.sydevia.cloud.utilities.Consumer;

public class ViewTagUtils {

	public static <T, V extends View> void consumeIfTagEquals(V view, T tag, Consumer<V> consumer)
	{
		// A view whose tag was cleared (bound while cover loading was paused) matches no tag.
		if(tag.equals(view.getTag()))
		{
			consumer.consume(view);
		}
	}

}
