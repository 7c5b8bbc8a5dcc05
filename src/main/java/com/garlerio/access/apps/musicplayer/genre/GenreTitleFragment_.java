/*
 * Subclass that GenreTitleFragment.create builds. The builder stores genreName and subtitle as
 * fragment arguments, and onCreate reads them back into the fields. Once the view exists,
 * onViewChanged looks up the two TextViews and calls bindViews. The view references are cleared in
 * onDestroyView and filled again on the next onViewCreated.
 */
package com.garlerio.access.apps.musicplayer.genre;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GenreTitleFragment_ extends GenreTitleFragment implements HasViews, OnViewChangedListener {
    private View contentView;

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in around init, so registerOnViewChangedListener attaches this
        // fragment to its own notifier; the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups return null until onCreateView has produced a view, and again after
        // onDestroyView.
        return (contentView == null) ? null : contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates genre_detail_title_fragment only when the superclass supplies no view.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.genre_detail_title_fragment, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        titleView = null;
        subtitleView = null;
    }

    private void init(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readArguments();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which relies on contentView from onCreateView so that
        // findViewById can resolve the TextViews.
        viewChangedNotifier.notifyViewChanged(this);
    }

    public static GenreTitleFragmentBuilder builder() {
        return new GenreTitleFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = (TextView) hasViews.findViewById(R.id.genre_detail_title);
        subtitleView = (TextView) hasViews.findViewById(R.id.genre_detail_subtitle);
        bindViews();
    }

    private void readArguments() {
        Bundle args = getArguments();
        // Missing arguments or missing keys leave the fields as they were.
        if (args != null) {
            if (args.containsKey("genreName")) {
                genreName = args.getString("genreName");
            }
            if (args.containsKey("subtitle")) {
                subtitle = args.getString("subtitle");
            }
        }
    }

    public static class GenreTitleFragmentBuilder extends FragmentBuilder {
        @Override
        public Object build() {
            return create();
        }

        public GenreTitleFragment create() {
            GenreTitleFragment_ fragment_ = new GenreTitleFragment_();
            fragment_.setArguments(args);
            return fragment_;

        }

        public GenreTitleFragmentBuilder genreName(String genreName) {
            // The key must match the one readArguments reads; subtitle uses "subtitle" the same
            // way.
            args.putString("genreName", genreName);
            return this;
        }

        public GenreTitleFragmentBuilder subtitle(String subtitle) {
            args.putString("subtitle", subtitle);
            return this;
        }

    }
}
