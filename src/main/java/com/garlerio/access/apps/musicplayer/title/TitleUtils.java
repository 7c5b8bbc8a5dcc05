/*
 * Static helpers that wrap Title collections in FlatEntityParcelable for passing as parcels,
 * unwrap them again, and pull out the title ids as a List or an int array. Results follow the
 * iteration order of the input.
 */
package com.garlerio.access.apps.musicplayer.title;

import org.apache.commons.lang3.ArrayUtils;
import com.google.common.collect.Collections2;
import com.garlerio.access.apps.musicplayer.db.Title;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.droitateddb.FlatEntityParcelable;

public class TitleUtils {

    private TitleUtils() {
    }

    public static FlatEntityParcelable<Title>[] toParcelables(Collection<Title> titles) {
        // The transform is a lazy view; toArray builds the array from it at a size equal to the
        // collection's.
        return Collections2.transform(titles, FlatEntityParcelable::new).toArray(new FlatEntityParcelable[titles.size()]);
    }

    public static List<Title> fromParcelables(FlatEntityParcelable<Title>[] parcelableTitles) {
        List<Title> titles = new ArrayList<>();
        // The entities are unwrapped in array order into a new list.
        for (FlatEntityParcelable<Title> parcelable : parcelableTitles) {
            titles.add(parcelable.getEntity());
        }
        return titles;
    }

    public static List<Integer> getTitleIds(Collection<Title> titles) {
        Collection<Integer> transform = Collections2.transform(titles, Title::getId);
        // Copying into an ArrayList gives a list that does not depend on the lazy transformed
        // view.
        return new ArrayList<>(transform);
    }

    public static int[] getTitleIdsArray(Collection<Title> titles) {
        Integer[] array = Collections2.transform(titles, Title::getId).toArray(new Integer[titles.size()]);
        // toPrimitive throws NullPointerException if any id in the array is null.
        return ArrayUtils.toPrimitive(array);
    }
}
