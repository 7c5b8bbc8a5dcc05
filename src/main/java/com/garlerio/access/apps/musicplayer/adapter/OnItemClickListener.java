/*
 * Callback that receives the adapter position of a clicked list item.
 */
package com.garlerio.access.apps.musicplayer.adapter;

public interface OnItemClickListener {
    void onItemClicked(int position);

}
