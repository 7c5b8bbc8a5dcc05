/*
 * Shows a header with tabs above a two-page ViewPager: page 0 is an AlbumFragment built from
 * records, and page 1 is a SimpleTitleListFragment built from titles. The hosting activity must
 * implement FabControlOwner, and the floating button shuffles every title. An outer owner drives
 * the layout: initListTopPadding places the header and both lists, and
 * calculateListHeaderYTranslation moves the header as outer content scrolls, pins it below the
 * status bar and toolbar, and re-aligns the hidden page. A listener given to addOnScrollListener
 * stays pending until both lists exist, then goes onto both.
 */
package com.garlerio.access.apps.musicplayer.detail;

import android.app.Activity;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.album.AlbumFragment;
import com.garlerio.access.apps.musicplayer.util.LayoutHelper;
import com.garlerio.access.apps.musicplayer.db.Album;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.fab.FabControl;
import com.garlerio.access.apps.musicplayer.fab.FabControlOwner;
import com.garlerio.access.apps.musicplayer.player.PlayerController;
import com.garlerio.access.apps.musicplayer.title.SimpleTitleListFragment;

import de.sydevia.cloud.analytics.TrackingEvent;
import de.sydevia.cloud.analytics.TrackingService;
import de.sydevia.cloud.utilities.view.UnregisteringOnPreDrawListener;

import java.util.ArrayList;
import java.util.List;

public class AlbumTitleListFragment extends Fragment{

    ViewPager pager;
    
    TabLayout tabs;
    
    View separator;
    
    View header;
  
    ArrayList<Title> titles;
    
    ArrayList<Album> records;
    
    boolean showArtist;
    
    PlayerController playerController;
    
    TrackingService trackingService;

    /**
     * Last value passed to calculateListHeaderYTranslation, reused when a list is re-aligned and
     * when status bar visibility changes.
     */
    private int currentYTranslation;

    private int listTopPadding;

    private int statusBarHeight;

    private int toolbarHeight;

    private int additionalListTopPadding;

    /**
     * Listener waiting to be attached; it is nulled once attached so it is added to the lists only
     * once.
     */
    private RecyclerView.OnScrollListener scrollListener;

    private FabControlOwner fabOwner;

    private SimpleTitleListFragment titleListFragment;

    private AlbumFragment albumFragment;
    /**
     * Stays true until the first calculateListHeaderYTranslation call, which keeps the header flat
     * on that first pass.
     */
    private boolean initialCalc = true;

    /**
     * The builder stores parcelable ArrayLists, so both lists are copied into ArrayLists; a null
     * list throws NullPointerException in the ArrayList constructor.
     */
    public static AlbumTitleListFragment create(List<Album> records, List<Title> titles, boolean showArtist) {
        return AlbumTitleListFragment_.builder()
                .records(new ArrayList<>(records))
                .titles(new ArrayList<>(titles))
                .showArtist(showArtist)
                .build();
    }
    
    
    /**
     * Runs once the views are bound, and uses fabOwner, so onAttach must already have run.
     */
    void initViews() {
        statusBarHeight = LayoutHelper.getStatusBarHeight(getActivity());
        toolbarHeight = LayoutHelper.getToolbarHeight(getActivity());
        additionalListTopPadding = getActivity().getResources().getDimensionPixelSize(R.dimen.spacing_8);
        initViewPager();

        // The child lists may not exist until the first draw, so the pending listener is attached
        // then; addScrollListener skips silently while either list is missing.
        UnregisteringOnPreDrawListener.performOnPreDraw(pager, () -> {
            addScrollListener();
        });
        
        FabControl fabControl = getFabControl();
        // A null or empty title list hides the button, because there is nothing to shuffle.
        if(titles == null || titles.size() == 0) {
            fabControl.change().visibility(false).apply();
        } else {
            fabControl.change()
                .visibility(true)
                .icon(R.drawable.ic_action_schuffle_weiss)
                .action(this::playAllRandom)
                .apply();
        }
    }
    
    final void playAllRandom() {
        // Each title is mapped to its id, and the ids are copied into a list for the player.
        playerController.playShuffled(Lists.newArrayList(
                Collections2.transform(titles, title -> title.getId())));
        trackingService.track(TrackingEvent.playArtistGenreRandom);
    }

    
    private void initViewPager() {
        titleListFragment = SimpleTitleListFragment.create(titles, showArtist);
        albumFragment  = AlbumFragment.create(records);
        pager.setAdapter(new AlbumTitleListFragmentPagerAdapter());
        tabs.setupWithViewPager(pager);
        tabs.setTabTextColors(getResources().getColor(R.color.gray_500),
                getResources().getColor(R.color.blue_a400));
        // When the user switches pages, the newly shown list is aligned with the current header
        // position.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if(position == 0) {
                    scrollToSamePosition(albumFragment.getRecyclerView());
                } else {
                    scrollToSamePosition(titleListFragment.getRecyclerView());
                }
            }
        });
    }
    
    private void scrollHiddenList() {
        // Aligns the page that is not shown: while albums (0) are current, the titles list is
        // adjusted, and the reverse.
        if(pager.getCurrentItem() == 0) {
            scrollToSamePosition(titleListFragment.getRecyclerView());
        } else {
            scrollToSamePosition(albumFragment.getRecyclerView());
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast, because getFabControl later casts nothing and relies on this owner.
        if(!(activity instanceof FabControlOwner)) {
            throw new IllegalStateException("The attaching activity has to implement "+FabControlOwner.class.getCanonicalName());
        }
        fabOwner = (FabControlOwner) activity;
    }
    
    
    // Aligns the given list with the current header position; short lists that fit completely are placed below the header.
    private void scrollToSamePosition(RecyclerView recyclerView) {
        // Returns early while the child view or its adapter does not exist yet.
        if(recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        
        int itemCount = recyclerView.getAdapter().getItemCount();
        if(itemCount > 0) {
            int lastItemPos = itemCount-1;
            // Example: header y -200, height 100, spacing 16 gives -84, which is then clamped to
            // 0.
            int headerBottom = (int) (header.getY() + header.getHeight() + additionalListTopPadding); 
            
            View firstItem = recyclerView.getLayoutManager().findViewByPosition(0);
            boolean firstItemVisible = firstItem != null;
            if(firstItemVisible) {
                // The first item counts only if its top is at or below the pager's top, and the
                // last only if its top lies within the pager's height.
                firstItemVisible = firstItem.getY() >= pager.getY();
            }
            View lastItem = recyclerView.getLayoutManager().findViewByPosition(lastItemPos);
            boolean lastItemVisible = lastItem != null;
            if(lastItemVisible) {
                lastItemVisible = lastItem.getY() <= pager.getHeight();
            }
            
            if(headerBottom < 0) {
                headerBottom = 0;
            }

            // Both ends visible means the whole list fits, so it is placed below the header;
            // otherwise it takes the shared scroll offset.
            if(firstItemVisible && lastItemVisible) {
                LayoutHelper.setTopOffset(recyclerView, headerBottom);
            } else {
               
                LayoutHelper.applyScrollOffset(recyclerView, currentYTranslation);
            }
        }
    }
 
    public void addOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
        addScrollListener();
    }

    /**
     * Can be called from two places, the pre-draw callback and addOnScrollListener; whichever call
     * finds both lists present performs the attach.
     */
    final void addScrollListener() {
        if(scrollListener != null && titleListFragment != null && titleListFragment.getRecyclerView() != null 
                && albumFragment != null && albumFragment.getRecyclerView() != null) {
            titleListFragment.getRecyclerView().addOnScrollListener(scrollListener);
            albumFragment.getRecyclerView().addOnScrollListener(scrollListener);
            
            scrollListener = null;
        }
    }

    /**
     * Expects the header and both child lists to exist. Example: padding 100, spacing 16 and
     * header height 48 give a content top of 164 for both lists.
     */
    public void initListTopPadding(int topPadding) {
        this.listTopPadding = topPadding;

        LayoutHelper.setTopOffset(header, listTopPadding);

        int contentTop = listTopPadding + additionalListTopPadding + header.getHeight();

        LayoutHelper.setTopOffset(titleListFragment.getRecyclerView(), contentTop);
        LayoutHelper.setTopOffset(albumFragment.getRecyclerView(), contentTop);
    }
    
    public void calculateListHeaderYTranslation(int currentYTranslation) {
        this.currentYTranslation = currentYTranslation;

        // Keeps the hidden page aligned first, so that switching tabs shows the same header
        // position.
        scrollHiddenList();

        int translation = listTopPadding + currentYTranslation;
        // Example: padding 300 and translation -250 give 50; with a 24 status bar and a 56
        // toolbar, the header is pinned at 80.
        int maxUpTranslation = statusBarHeight + toolbarHeight;

        if(translation <= maxUpTranslation) {
            translation = maxUpTranslation;
        }
        
        LayoutHelper.setTopOffset(header, translation);

       
        // Elevation appears only while the header is pinned, and never on the first calculation.
        if(!initialCalc && translation == maxUpTranslation) {
            setElevation(12f);
        } else {
            setElevation(0f);
        }
        initialCalc = false;
    }
    

    private void setElevation(float value) {
        // View elevation exists only from Lollipop on; older versions keep a flat header.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            header.setElevation(value);
        }
    }

    private FabControl getFabControl() {
        return fabOwner.getFabControl();
    }

    public void correctTopMarginsWithStatusBarVisibility(boolean statusBarVisible) {
        // While the status bar is visible, its height is counted as 0 in the pin limit.
        if(statusBarVisible) {
            statusBarHeight = 0;
        } else {
            statusBarHeight = LayoutHelper.getStatusBarHeight(getActivity());
        }
        // Recalculates only once the pager and both child fragments exist, because the calculation
        // touches all of them.
        if(pager != null && titleListFragment != null && albumFragment != null) {
            calculateListHeaderYTranslation(currentYTranslation);
        }
    }
    

    /**
     * Fixed two-page adapter using the child fragment manager: position 0 is albums, and any other
     * position is titles.
     */
    private class AlbumTitleListFragmentPagerAdapter extends FragmentPagerAdapter {

        public AlbumTitleListFragmentPagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            if(position == 0) {
                return albumFragment;
            }
            return titleListFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if(position == 0) {
                return getString(R.string.albums);
            }
            return getString(R.string.all_titles);
        }

        @Override
        public int getCount() {
            return 2;
        }

    }
}
