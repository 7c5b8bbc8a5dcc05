/*
 * Concrete ArtistDetailsTitleFragment that reads the artist name and subtitle from its arguments,
 * provides a view and wires its two text views. onCreate reads the arguments and registers this
 * fragment with its own OnViewChangedNotifier. onViewCreated then fires that notifier, which looks
 * up the text views and calls bindTexts. onDestroyView drops the view references again. The nested
 * builder is the way to create an instance with its arguments already set.
 */
package com.garlerio.access.apps.musicplayer.artist;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ArtistDetailTitleFragment extends ArtistDetailsTitleFragment implements HasViews, OnViewChangedListener
{
	private android.view.View			rootView;
	private final OnViewChangedNotifier	viewHelper	= new OnViewChangedNotifier();

	public static ArtistDetailTitleFragmentBuilder builder()
	{
		return new ArtistDetailTitleFragmentBuilder();
	}

	public ArtistDetailTitleFragment()
	{
	}

	public void onCreate(Bundle savedInstanceState)
	{
		// The notifier is swapped in only for the duration of initFromBundle, so
		// registerOnViewChangedListener attaches this fragment to viewHelper. The previous
		// notifier is put back afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewHelper);
		initFromBundle(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	/**
	 * Returns null before onCreateView and after onDestroyView, because rootView is null then.
	 */
	public View findViewById(int id)
	{
		return rootView == null ? null : rootView.findViewById(id);
	}

	public android.view.View onCreateView(android.view.LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// A view supplied by the superclass takes precedence. The layout is inflated only when
		// super returns null, with attachToRoot false because the fragment's container attaches
		// it.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.artist_detail_title_fragment, container, false);
		}
		return rootView;
	}

	public void onDestroyView()
	{
		super.onDestroyView();
		// Clearing these fields stops the fragment from holding the destroyed view hierarchy; they
		// are set again on the next onViewCreated.
		rootView = null;
		artistNameView = null;
		subtitleView = null;
	}

	private void initFromBundle(Bundle bundle)
	{
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		readArguments();
	}

	public void onViewCreated(android.view.View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Runs onViewChanged with this fragment as the finder, so the views are looked up under
		// rootView.
		viewHelper.notifyViewChanged(this);
	}

	public void onViewChanged(HasViews viewFinder)
	{
		artistNameView = (TextView) viewFinder.findViewById(R.id.artist_detail_title);
		subtitleView = (TextView) viewFinder.findViewById(R.id.artist_detail_subtitle);
		// bindTexts runs only after both text views have been assigned.
		bindTexts();
	}

	private void readArguments()
	{
		Bundle args_ = getArguments();
		if (args_ != null)
		{
			// A missing key leaves the field unchanged; a null Bundle skips both keys.
			if (args_.containsKey("artistName"))
			{
				artistName = args_.getString("artistName");
			}

			if (args_.containsKey("subtitle"))
			{
				subtitle = args_.getString("subtitle");
			}
		}
	}

	/**
	 * Collects the strings in the inherited args Bundle; createFragment attaches that Bundle as
	 * the new fragment's arguments.
	 */
	public static class ArtistDetailTitleFragmentBuilder extends FragmentBuilder
	{
		@Override
		public Object build()
		{
			// Returns the same fragment createFragment builds.
			return createFragment();
		}

		public ArtistDetailsTitleFragment createFragment()
		{
			ArtistDetailTitleFragment fragment_ = new ArtistDetailTitleFragment();
			fragment_.setArguments(args);
			return fragment_;
		}

		public ArtistDetailTitleFragmentBuilder withArtistName(String artistName)
		{
			args.putString("artistName", artistName);
			return this;
		}

		public ArtistDetailTitleFragmentBuilder withSubtitle(String subtitle)
		{
			args.putString("subtitle", subtitle);
			return this;
		}
	}
}
