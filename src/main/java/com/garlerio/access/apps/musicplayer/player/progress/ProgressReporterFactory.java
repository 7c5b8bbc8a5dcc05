/*
 * Creates a ProgressReporter and copies the given Context into its package-visible context field
 * at construction. startReporting needs that field, because it hands it to each ProgressTask.
 */
package com.garlerio.access.apps.musicplayer.player.progress;

import android.content.Context;

public final class ProgressReporterFactory extends ProgressReporter {
    private Context context_;

    private ProgressReporterFactory(Context context) {
        this.context_ = context;
        linkContext();
    }

    public static ProgressReporterFactory create(Context context) {
        return new ProgressReporterFactory(context);
    }

    private void linkContext() {
        this.context = this.context_;
    }
}
