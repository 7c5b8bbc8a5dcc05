package com.garlerio.access.apps.musicplayer.genre;

import android.content.Context;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.view.DynamicCoverView;

public final class GenreItemViewInstance extends GenreItemView implements org.a.a.b.a, org.a.a.b.b {

    private boolean initialized = false;

    private final org.a.a.b.c notifier = new org.a.a.b.c();


    public static GenreItemView createAndInflate(Context context) {
        GenreItemViewInstance instance = new GenreItemViewInstance(context);
        instance.onFinishInflate();
        return instance;
    }


    public GenreItemViewInstance(Context context) {
        super(context);
        initViewNotifier();
    }


    /**
     * The initialized flag keeps a second call from inflating the layout twice and adding
     * duplicate children.
     */
    @Override
    public void onFinishInflate() {
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.genre_item_view, this);
            // Bind the child views only once inflation has added them, so onViewChanged finds
            // them.
            this.notifier.a((org.a.a.b.a) this);
        }
        super.onFinishInflate();
    }


    /**
     * The static notifier is swapped in only for the registration and the previous one restored,
     * so other views being built are unaffected.
     */
    private void initViewNotifier() {
        org.a.a.b.c previousNotifier = org.a.a.b.c.a(this.notifier);
        org.a.a.b.c.a((org.a.a.b.b) this);
        org.a.a.b.c.a(previousNotifier);
    }


    /**
     * The ids must exist in genre_item_view, otherwise the fields stay null.
     */
    @Override
    public void onViewChanged(org.a.a.b.a hasViews) {
        covers = (DynamicCoverView) hasViews.findViewById(R.id.genre_item_covers);
        nameView = (TextView) hasViews.findViewById(R.id.genre_item_name);
    }
}
