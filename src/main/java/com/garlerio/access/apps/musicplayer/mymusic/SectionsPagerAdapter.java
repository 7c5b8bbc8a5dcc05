/*
 * Supplies the four My Music pages to a ViewPager in a fixed order: albums, artists, titles,
 * genres. The constructor reuses page fragments the fragment manager already holds and creates
 * only the missing ones, so the pager and the manager refer to the same instances. Page titles
 * come from string resources in upper case, and a type check lets callers find out which page sits
 * at a position.
 */
package com.garlerio.access.apps.musicplayer.mymusic;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.album.AlbumFragment;
import com.garlerio.access.apps.musicplayer.artist.ArtistsGridFragment;
import com.garlerio.access.apps.musicplayer.genre.GenresFragment;
import com.garlerio.access.apps.musicplayer.title.TitleListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for the main tabs
 */
public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Used only to resolve the page title strings.
     */
    private final Context context;
    /**
     * Always four entries; positions 0 to 3 match the tab icons and page titles.
     */
    private final ArrayList<Fragment> fragments;

    public SectionsPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
        // need to make this adapter aware of fragments that are already instantiated in the manager
        AlbumFragment albumFragment = null;
        ArtistsGridFragment artistFragment = null;
        TitleListFragment titleListFragment = null;
        GenresFragment genresFragment = null;
        // A null list is treated as no existing fragments.
        final List<Fragment> alreadyExistingFragments = fragmentManager.getFragments();
        if (alreadyExistingFragments != null) {
            // Matches by type; if two fragments share a type the later one wins, and fragments of
            // any other type are ignored.
            for (final Fragment alreadyExistingFragment : alreadyExistingFragments) {
                if (alreadyExistingFragment instanceof AlbumFragment) {
                    albumFragment = (AlbumFragment)alreadyExistingFragment;
                } else if (alreadyExistingFragment instanceof ArtistsGridFragment) {
                    artistFragment = (ArtistsGridFragment)alreadyExistingFragment;
                } else if (alreadyExistingFragment instanceof TitleListFragment) {
                    titleListFragment = (TitleListFragment)alreadyExistingFragment;
                } else if (alreadyExistingFragment instanceof GenresFragment) {
                    genresFragment = (GenresFragment)alreadyExistingFragment;
                }
            }
        }

        // Any page not found in the manager is created fresh.
        if (albumFragment == null) {
            albumFragment = AlbumFragment.create();

        }
        if (artistFragment == null) {
            artistFragment = ArtistsGridFragment.create();
        }
        if (titleListFragment == null) {
            titleListFragment = TitleListFragment.create();
        }
        if (genresFragment == null) {
            genresFragment = GenresFragment.create();
        }

        fragments = new ArrayList<>();
        fragments.add(albumFragment);
        fragments.add(artistFragment);
        fragments.add(titleListFragment);
        fragments.add(genresFragment);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same stored instance for a position every time; an index outside 0 to 3
        // makes ArrayList.get throw.
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        String returnedString = null;
        switch (position) {
            case 0:
                // toUpperCase uses the default locale.
                returnedString = context.getString(R.string.album_section).toUpperCase();
                break;
            case 1:
                returnedString = context.getString(R.string.artists_section).toUpperCase();
                break;
            case 2:
                returnedString = context.getString(R.string.songs_section).toUpperCase();
                break;
            case 3:
                returnedString = context.getString(R.string.genres_section).toUpperCase();
                break;
        }
        // Null for any position other than 0 to 3.
        return returnedString;

    }

    /**
     * True when the fragment at the position is of the given type or any subclass of it; an
     * out-of-range position throws.
     */
    public boolean hasFragmentOfType(final int position, Class<?> type) {
        return type.isAssignableFrom(fragments.get(position).getClass());
    }
}
