/*
 * Shows an AlertDialog with one text field for a playlist name, in three modes chosen by the
 * arguments the static show methods set: title ids to add (create a playlist holding them), no
 * arguments (a new name), or a current name plus an id (rename). onCreateDialog reads the
 * arguments, loads the trimmed names of the stored playlists and builds the view. Every text
 * change reruns validateName, which enables the positive button only for a non-empty name that is
 * not already taken. onClick then either saves a new playlist with the titles and reports it to
 * the activity's AddToPlaylistListener, or passes the name to the target fragment's
 * PlaylistNameChangedListener. onAttach throws unless the activity implements
 * AddToPlaylistListener.
 */
package com.garlerio.access.apps.musicplayer.playlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.collect.Collections2;
import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.db.PlayList;
import com.garlerio.access.apps.musicplayer.db.PlaylistService;
import com.garlerio.access.apps.musicplayer.db.TitleService;
import com.garlerio.access.apps.musicplayer.view.PrettyEditText;

import de.sydevia.cloud.login.util.DefaultTextWatcher;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Dialog for entering a playlist name, either for a new playlist or for renaming an existing one.
 */
public class PlaylistNameDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * An int array of title ids; when it is present, onClick switches to create-with-titles mode.
     */
    public static final String TITLE_IDS_TO_ADD_ARG = "titleIdsToAdd";

    /**
     * Argument keys for rename mode; the presence of a current name is what marks the dialog as a
     * rename.
     */
    private static final String CURRENT_NAME_ARG = "com.garlerio.access.apps.musicplayer.playlist.CURRENT_ID_ARG";
    private static final String CURRENT_ID_ARG = "com.garlerio.access.apps.musicplayer.playlist.CURRENT_NAME_ARG";

    /**
     * Null in both create modes and non-null in rename mode; the title, the button labels and the
     * keyboard label all branch on it.
     */
    private String currentName;
    /**
     * Id of the playlist to rename; 0 when the argument is absent.
     */
    private int playListId;
    private int[] titleIdsToAdd;
    private PrettyEditText name;
    private TextView errorText, enteredChars;
    private AddToPlaylistDialogFragment.AddToPlaylistListener listener;
    /**
     * Trimmed names of stored playlists, compared against the trimmed input to reject duplicates.
     */
    private Collection<String> existingPlaylistNames;

    /**
     * Add the given list of song ids to new, not yet existing playlist.
     *
     * @param fragmentManager The fragment manager.
     * @param targetFragment  The target fragment.
     * @param titleIdsToAdd   The list of song ids to add.
     */
    public static void showAddToNewPlaylist(FragmentManager fragmentManager,
                                            Fragment targetFragment, int[] titleIdsToAdd) {
        // Only the title ids are put in the arguments, so the dialog shows the create title and
        // onClick takes the title branch. No listener check is made on the target, because this
        // mode reports to the activity instead.
        PlaylistNameDialogFragment frag = new PlaylistNameDialogFragment();
        Bundle b = new Bundle();
        b.putIntArray(TITLE_IDS_TO_ADD_ARG, titleIdsToAdd);
        frag.setArguments(b);
        frag.setTargetFragment(targetFragment,
                4352);
        frag.show(fragmentManager, "");
    }

    /**
     * Add a new playlist with the given playlist name.
     *
     * @param fragmentManager The fragment manager.
     * @param targetFragment  The target fragment.
     *                        The target fragment needs to implement {@link PlaylistNameChangedListener}.
     */
    public static void showEnterNewName(FragmentManager fragmentManager, Fragment targetFragment) {
        // Checked here, so a wrong target fails at once rather than with a ClassCastException in
        // onClick.
        if (!(targetFragment instanceof PlaylistNameChangedListener)) {
            throw new IllegalArgumentException("The target fragment has to implement " +
                    PlaylistNameChangedListener.class.getCanonicalName());
        }
        PlaylistNameDialogFragment frag = new PlaylistNameDialogFragment();
        // An empty bundle is still set because onCreateDialog calls getArguments() with no null
        // check.
        frag.setArguments(new Bundle());
        frag.setTargetFragment(targetFragment, 432);
        frag.show(fragmentManager, "");
    }

    /**
     * Change the name of the playlist with the given Id to the given name.
     *
     * @param fragmentManager   The fragment manager.
     * @param targetFragment    The target fragment.
     *                          The target fragment needs to implement {@link PlaylistNameChangedListener}.
     * @param playlistId        The playlist id.
     * @param playlistMediaName The current playlist name.
     */
    public static void showRename(FragmentManager fragmentManager,
                                  Fragment targetFragment, int playlistId, String playlistMediaName) {
        if (!(targetFragment instanceof PlaylistNameChangedListener)) {
            throw new IllegalArgumentException("The target fragment has to implement " +
                    PlaylistNameChangedListener.class.getCanonicalName());
        }
        PlaylistNameDialogFragment frag = new PlaylistNameDialogFragment();
        frag.setTargetFragment(targetFragment, 4334);
        Bundle bundle = new Bundle();
        bundle.putString(CURRENT_NAME_ARG, playlistMediaName);
        bundle.putInt(CURRENT_ID_ARG, playlistId);
        frag.setArguments(bundle);
        frag.show(fragmentManager, "");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // With the defaults null and 0, an absent argument selects create mode; for example,
        // showEnterNewName's empty bundle gives currentName null and titleIdsToAdd null, so
        // onClick reaches onNewPlaylistName.
        currentName = getArguments().getString(CURRENT_NAME_ARG, null);
        playListId = getArguments().getInt(CURRENT_ID_ARG, 0);
        titleIdsToAdd = getArguments().getIntArray(TITLE_IDS_TO_ADD_ARG);

        // Guava's transform returns a lazy view, so each contains call in validateName walks the
        // list and trims every name again.
        existingPlaylistNames = getAllPlaylistsNames();

        builder.setView(initContentView());

        //different positive (right) button name
        if (currentName == null) {
            builder.setTitle(R.string.new_playlist);
            builder.setPositiveButton(R.string.create, this);
        } else {
            builder.setTitle(R.string.rename_playlist);
            builder.setPositiveButton(R.string.rename, this);
        }
        //cancel (left) button
        builder.setNegativeButton(R.string.cancel, this);

        AlertDialog dialog = builder.create();

        // The buttons exist only once the dialog is shown, so the accent colour is applied here;
        // validateName in onStart runs after super.onStart shows the dialog and then recolours the
        // positive button by its state.
        dialog.setOnShowListener((di) -> {
            int color = getResources().getColor(R.color.colorAccent);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(color);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(color);
        });

        Window window = dialog.getWindow();

        WindowManager.LayoutParams wmlp = window.getAttributes();

        wmlp.windowAnimations = R.style.DialogOpenAnimation;
        //always show the soft keyboard
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dialog;
    }

    //build Dialog layout
    private View initContentView() {
        // Inflated with no parent because the AlertDialog hosts it through setView.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.new_playlist_dialog,
                null, false);

        name = (PrettyEditText) v.findViewById(R.id.newplaylist_name);
        errorText = (TextView) v.findViewById(R.id.newplaylist_error);

        name.setText(currentName);

        name.setOnEditorActionListener((textView, action, keyEvent) -> {
            // the keyboard's done action must not bypass the disabled submit button
            if (EditorInfo.IME_ACTION_DONE == action
                    && ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled()) {
                // Takes the same positive path as the button, then dismisses, since an editor
                // action does not close the dialog by itself.
                onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                getDialog().dismiss();
                return true;
            }
            return false;
        });

        //different keyboard action label
        if (currentName == null) {
            name.setImeAction(getString(R.string.create),
                    EditorInfo.IME_ACTION_DONE);
        } else {
            name.setImeAction(getString(R.string.rename),
                    EditorInfo.IME_ACTION_DONE);
        }

        name.requestFocus();

        enteredChars = (TextView) v.findViewById(R.id.newplaylist_entered_chars);
        // Starts at 0 whatever the pre-filled text is; validateName in onStart replaces it with
        // the real count, for example 8 / max for an 8-character old name.
        enteredChars.setText("0 / " + name.getMaxLength());

        // The watcher is added after setText, so the pre-fill does not call validateName while
        // getDialog is still null.
        name.addTextWatcher(new DefaultTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateName();
            }
        });

        return v;
    }

    private void validateName() {
        // The empty check uses the raw text but the duplicate check trims it; for example, "Rock "
        // is rejected when "Rock" exists, because both sides are trimmed.
        String newName = name.getText();
        errorText.setText("");
        if (newName.length() == 0) {
            disableSubmit(true);
        } else if (existingPlaylistNames.contains(newName.trim())) {
            disableSubmit(true);
            errorText.setText(R.string.duplicate_name);
        } else {
            disableSubmit(false);
        }
        // The counter shows the untrimmed length, so trailing spaces count toward it.
        enteredChars.setText(newName.length() + " / " + name.getMaxLength());
    }

    private void disableSubmit(boolean disable) {
        // Needs the dialog to exist; it is reached only from onStart and from text changes after
        // onCreateDialog.
        AlertDialog d = (AlertDialog) getDialog();
        Button b = d.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setEnabled(!disable);
        // Grey marks the disabled state and blue the enabled one, replacing the accent colour set
        // when the dialog was shown.
        if (disable)
            b.setTextColor(getActivity().getResources().getColor(R.color.gray_300));
        else
            b.setTextColor(getActivity().getResources().getColor(R.color.blue_a400));
    }

    private Collection<String> getAllPlaylistsNames() {
        return Collections2.transform(PlaylistService.getInstance(getActivity()).getAllPlaylists(),
                (PlayList p) -> p.getPlaylistName().trim());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after the dialog is shown, so the button state and the counter match the pre-filled
        // text from the start.
        validateName();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Required in every mode, because the title mode reports its result through this listener.
        if (!(activity instanceof AddToPlaylistDialogFragment.AddToPlaylistListener)) {
            throw new IllegalStateException("The attaching activity has to implement " +
                    AddToPlaylistDialogFragment.AddToPlaylistListener.class.getCanonicalName());
        }
        listener = (AddToPlaylistDialogFragment.AddToPlaylistListener) activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            // Title ids take precedence over the name arguments.
            if (titleIdsToAdd != null) {
                // the positive button is triggered
                PlayList playlist = new PlayList();
                playlist.setPlaylistName(name.getText());
                List<Integer> addedIds = new ArrayList<>();
                // The flags are seeded from the new playlist's own state; the loop then ANDs each
                // title's downloaded state into playlistOffline and ORs it into
                // hasDownloadedSongs. For example, ids {1, 2} where only 1 has a local path give
                // playlistOffline false and hasDownloadedSongs true, whatever the seeds were.
                boolean playlistOffline = playlist.isEmpty() || playlist.isAllTitlesDownloaded();
                boolean hasDownloadedSongs = playlist.isAtLeastOneTitleDownloaded();
                for (Integer id : titleIdsToAdd) {
                    playlist.addEntryOrder(id);
                    addedIds.add(id);
                    // A title counts as downloaded when its local path is not blank.
                    boolean downloaded = StringUtils.isNoneBlank(TitleService.getInstance
                            (getActivity()).getTitleFromId(id).getLocalPath());
                    if (downloaded) {
                        hasDownloadedSongs = true;
                    }
                    playlistOffline &= downloaded;
                }
                playlist.setAllTitlesDownloaded(playlistOffline);
                playlist.setAtLeastOneTitleDownloaded(hasDownloadedSongs);
                // The playlist is saved, with its album info updated, before the listener is told
                // about it.
                PlaylistUtil.getInstance(getActivity()).updateAlbumInfosAndSave(playlist);
                listener.onTitleAdded(playlist, addedIds);
            } else if (currentName == null) {
                // No current name means the new-name mode.
                getPlaylistChangedFragment().onNewPlaylistName(name.getText());
            }else {
                getPlaylistChangedFragment().onPlaylistNameSet(playListId, name.getText());
            }
        }
        //hide the soft keyboard
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_HIDDEN);
    }

    private PlaylistNameChangedListener getPlaylistChangedFragment() {
        // The cast holds in the two name modes because their show methods checked the target's
        // type.
        return (PlaylistNameChangedListener) getTargetFragment();
    }

    private AddToPlaylistDialogFragment.AddToPlaylistListener getAddToPlaylistListener() {
        return (AddToPlaylistDialogFragment.AddToPlaylistListener) getTargetFragment();
    }

    /**
     * Implemented by the target fragment in the two name-only modes; both methods receive the raw,
     * untrimmed text, and onPlaylistNameSet also gets the id from the arguments.
     */
    public interface PlaylistNameChangedListener {
        void onNewPlaylistName(String name);

        void onPlaylistNameSet(int playListId,String  newName);
    }
}
