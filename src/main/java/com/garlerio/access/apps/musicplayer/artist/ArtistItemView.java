/*
 * Row view for an artist: a horizontal layout holding a stack of record covers, the artist name
 * and a record and title count line. create builds it through ArtistItemViewImpl, which inflates
 * the children and assigns the three view fields. The setters and clear need those fields, so they
 * work only on an instance made that way.
 */
package com.garlerio.access.apps.musicplayer.artist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.view.AlbumStackView;

import java.util.List;

public class ArtistItemView extends LinearLayout
{
	public static ArtistItemView create(Context context)
	{
		return ArtistItemViewImpl.createInflated(context);
	}

	/**
	 * These fields are package-private so that ArtistItemViewImpl can assign them after inflation;
	 * on a bare ArtistItemView they stay null.
	 */
	AlbumStackView recordCovers;

	TextView artistName;

	TextView recordAndTitle;

	public ArtistItemView(Context context)
	{
		super(context);
		setOrientation(HORIZONTAL);
		setupBackground();
	}

	public void setArtistName(String artisName)
	{
		artistName.setText(artisName);
	}

	public void setRecordCovers(List<Drawable> covers)
	{
		recordCovers.setAlbumCovers(covers);
	}

	public void setRecordAndTitleCount(int recordCount, int titleCount)
	{
		// A count of 1 picks the singular string; 0 or 2 picks the plural one. recordCount and
		// titleCount are passed as the first and second format arguments.
		int recordStringResource = recordCount == 1 ? R.string.record_and_titles : R.string.records_and_titles;
		recordAndTitle.setText(getResources().getString(recordStringResource, recordCount, titleCount));
	}

	public void clear()
	{
		// The artist name is not reset here.
		recordAndTitle.setText("");
		recordCovers.clearCovers();
	}

	private void setupBackground()
	{
		Drawable background = getClickableBackground();
		// setBackground exists only from API 16; older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			setBackground(background);
		}
		else
		{
			setBackgroundDrawable(background);
		}
	}

	private Drawable getClickableBackground()
	{
		int[] attrs = new int[]{ R.attr.selectableItemBackground };
		// Resolves the theme's selectableItemBackground attribute to a drawable.
		TypedArray ta = getContext().obtainStyledAttributes(attrs);
		Drawable selectableItemBackground = ta.getDrawable(0);
		// The TypedArray is recycled right after reading; the drawable it returned is still used.
		ta.recycle();
		return selectableItemBackground;
	}
}
