/*
 * Converts between Parcelable arrays, as stored in a Parcel, and typed collections. A null
 * collection is written as a null array, and a null array reads back as an empty list.
 */
package com.garlerio.access.apps.musicplayer.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;

public class ParcelableUtils {

	public static <T> Collection<T> toCollection(Parcelable[] arr)
	{
		ArrayList<T> parcelableTracks = new ArrayList<>();
		if (arr != null) {
			for (Parcelable p : arr) {
				// The cast is unchecked; an element of another type fails only where it is later
				// used as T.
				parcelableTracks.add((T)p);
			}
		}
		// Never returns null; for a null array the list is empty.
		return parcelableTracks;	}

	public static <T extends Parcelable> void writeParcelableCollection(Collection<T> collection, Class<T> byClass, Parcel dest) {
		if(collection == null) {
			dest.writeParcelableArray(null, 0);
		} else {
			// Array.newInstance builds an array of byClass, so the array has the runtime type T[]
			// instead of Parcelable[].
			dest.writeParcelableArray(collection.toArray((T[]) Array.newInstance(byClass, collection.size())), 0);
		}
	}
}
