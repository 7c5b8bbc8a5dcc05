package com.garlerio.access.apps.musicplayer.search;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.db.TitleService_;
import com.garlerio.access.apps.musicplayer.player.AsyncPlayerController;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fragment wiring: reads the query argument, injects services, inflates the layout and binds
 * views.
 */
public final class SearchResultFragment_ 
	extends SearchResultFragment
	implements HasViews, 
			   OnViewChangedListener 
{ 
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;
	
	public static final String QUERY_ARG = "query";

	/**
	 * The fragment first passes through the four-stage views cycle:
	 * <ol>
	 * <li>{@link #onCreate(Bundle)}</li>
	 * <li>{@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}, then</li>
	 * <li>{@link #onViewCreated(View, Bundle)}, then</li>
	 * <li>{@link #onActivityCreated(Bundle)}</li>
	 * </ol>
	 */
	@Override
	public void onCreate(final Bundle savedInstanceBundle) {
		// init_ registers listeners on this fragment's notifier; the previous notifier is restored
		// so other components do not get them.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
		init_(savedInstanceBundle);
		super.onCreate(savedInstanceBundle);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		// Returns null before onCreateView and after onDestroyView.
		return (contentView_ == null ? null : contentView_.findViewById(id));
	}

	/**
	 * The fragment first passes through the four-stage views cycle:
	 * <ol>
	 * <li>{@link #onCreate(Bundle)}</li>
	 * <li>{@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}, then</li>
	 * <li>{@link #onViewCreated(View, Bundle)}, then</li>
	 * <li>{@link #onActivityCreated(Bundle)}</li>
	 * </ol>
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceBundle) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceBundle);
		if (contentView_ == null) {
			// Falls back to the search result layout when the superclass supplies no view.
			contentView_ = inflater.inflate(R.layout.search_result_fragment, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops view references so the destroyed hierarchy is not kept alive while the fragment
		// remains.
		contentView_ = null;
		searchResult = null;
		emptyView = null;
	}

	private void init_(final Bundle savedInstanceBundle) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Arguments must be read before loadData, because the query feeds the title search.
		injectFragmentArguments_();
		titleService = TitleService_.getInstance_(getActivity());
		playerController = AsyncPlayerController.create(getActivity());
		loadData();
	}

	/**
	 * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
	 * has returned, but before any saved state has been restored in to the view.
	 * This gives subclasses a chance to initialize themselves once
	 * they know their view hierarchy has been completely created.  The fragment's
	 * view hierarchy is not however attached to its parent at this point.
	 *
	 * @param view The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
	 * @param savedInstanceBundle If non-null, this fragment is being re-constructed
	 * from a previous saved state as given here.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceBundle) {
		super.onViewCreated(view, savedInstanceBundle);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Binding views here and then calling init attaches the adapter that loadData created
		// earlier.
		searchResult = (RecyclerView) hasViews.findViewById(R.id.search_result);
		emptyView = (LinearLayout) hasViews.findViewById(R.id.search_result_empty_view);
		init();
	}

	private void injectFragmentArguments_() {
		Bundle args_ = getArguments();
		if (args_ != null) {
			// If the key is absent, query stays null.
			if (args_.containsKey(QUERY_ARG)) {
				query = args_.getString(QUERY_ARG);
			}
		}
	}

	public static class FragmentBuilder_
		extends FragmentBuilder<FragmentBuilder_, SearchResultFragment>
	{
		@Override
		public SearchResultFragment build() {
			SearchResultFragment_ fragment_ = new SearchResultFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

		public FragmentBuilder_ query(String query) {
			args.putString(QUERY_ARG, query);
			return this;
		}
	}
}
