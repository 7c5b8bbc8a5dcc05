package com.garlerio.access.apps.musicplayer.util;

import android.view.View;

import de.sydevia.cloud.utilities.Consumer;

public class ViewTagUtils {

	public static <T, V extends View> void consumeIfTagEquals(V view, T tag, Consumer<V> consumer)
	{
		// The view must carry a non-null tag, otherwise this throws before the comparison.
		if(view.getTag().equals(tag))
		{
			consumer.consume(view);
		}
	}

}
