/*
 * Concrete ArtistItemView that inflates its own children. The constructor registers the view with
 * its private notifier. createInflated then calls onFinishInflate directly, which inflates the
 * artist_item_view layout into this view and fires the notifier. onViewChanged then assigns the
 * cover stack and the two text fields.
 */
package com.garlerio.access.apps.musicplayer.artist;

import android.content.Context;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ArtistItemViewImpl extends ArtistItemView implements OnViewChangedListener
{
	private boolean						inflated;
	private final OnViewChangedNotifier	viewHelper	= new OnViewChangedNotifier();

	public static ArtistItemView createInflated(Context context)
	{
		ArtistItemViewImpl instance = new ArtistItemViewImpl(context);
		// Called by hand because a view built in code does not get onFinishInflate from the
		// inflater.
		instance.onFinishInflate();
		return instance;
	}

	public ArtistItemViewImpl(Context context)
	{
		super(context);
		inflated = false;
		init();
	}

	public void onFinishInflate()
	{
		// The inflated flag keeps the layout from being added twice when onFinishInflate runs
		// again.
		if (!inflated)
		{
			inflated = true;
			inflate(getContext(), R.layout.artist_item_view, this);
			// The method reference serves as the HasViews finder, so lookups search this view's
			// children.
			viewHelper.notifyViewChanged(this::findViewById);
		}
		super.onFinishInflate();
	}

	private void init()
	{
		// Swapping in viewHelper makes registerOnViewChangedListener attach this view to its own
		// notifier; the previous notifier is restored straight after.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewHelper);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public void onViewChanged(HasViews viewFinder)
	{
		recordCovers = (com.garlerio.access.apps.musicplayer.view.AlbumStackView) viewFinder
				.findViewById(R.id.artist_record_covers);
		artistName = (TextView) viewFinder.findViewById(R.id.artist_name);
		recordAndTitle = (TextView) viewFinder.findViewById(R.id.artist_record_and_title);
	}
}
