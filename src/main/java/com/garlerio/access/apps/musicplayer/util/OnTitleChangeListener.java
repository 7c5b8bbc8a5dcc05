package com.garlerio.access.apps.musicplayer.util;

public interface OnTitleChangeListener {
    void onChangeTitle(String title);
}
