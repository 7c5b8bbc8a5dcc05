/*
 * Enumerates the user actions reported to analytics, each constant paired with the action string
 * it sends. The constructor gives every constant the same category, ui_action, and stores the
 * given label. TrackingService reads getCategory and getLabel to build each event hit, so reports
 * show the label strings, not the constant names.
 */
package de.sydevia.cloud.analytics;

public enum TrackingEvent {

    /**
     * Labels are sent verbatim as the event action, and several differ from their constant's name,
     * e.g. copy sends copyFiles, trash sends menu.trash and start sends app.start. Renaming a
     * constant leaves reports unchanged, but editing a label string starts a new action in the
     * reports.
     */
    start("app.start"), help("help"), search("search"), reloadData("reloadData"), skippedOnboarding("skippedOnboarding"), startLoginAfterOnboarding("startLoginAfterOnboarding"), login("login"), logout("logout"), shareFile("shareFile"), playAllRandom("playAllRadom"), playTitle("playTitle"), playAlbum("playAlbum"), playAlbumRandom("playAlbumRandom"), playPlaylist("playPlaylist"), playPlaylistRandom("playPlaylistRandom"), playArtistGenreRandom("playArtistGenreRandom"), pause("pause"), play("play"), seek("seek"), repeat("repeat"), repeatOne("repeatOne"), repeatOff("repeatOff"), randomOn("randomOn"), randomOff("randomOff"), nextTitle("nextTitle"), previousTitle("previousTitle"), filterOffline("filterOffline"), showPlayListTop25("showPlayListTop25"), showPlayListLastPlayed("showPlayListLastPlayed"), addToPlayListTitle("addToPlayListTitle"), removeTitleFromPlayList("removeTitleFromPlayList"), editPlayList("editPlayList"), renamePlayList("renamePlayList"), deletePlayList("deletePlayList"), newPlayList("newPlayList"), newPlayListFromAddDialog("newPlayListFromAddDialog"), purgePlayList("purgePlayList"), addToPlayListAlbum("addToPlayListAlbum"), delete("delete"), actionEmptyTrash("emptyTrash"), actionSelectionMode("selectionMde"), addNewFolder("addNewFolder"), changes("menu.changes"), changeFileName("changeFileName"), copy("copyFiles"), createAccount("createAccount"), dashboardEmptyTrash("dashboard.emptyTrash"), deselectAll("deselectAll"), longPressSelectionMode("longpress.selectionmode"), makeOfflineAvailable("makeOfflineAvailable"), makeOfflineAvailableTitle("makeOfflineAvailableTitle"), makeOfflineAvailableAlbum("makeOfflineAvailableAlbum"), makeOfflineAvailablePlaylist("makeOfflineAvailablePlaylist"), marketMusicApp("marketMusicApp"), marketPhotoApp("marketPhotoApp"), move("moveFiles"), moveToTrash("moveToTrash"), myFiles("menu.myFiles"), offlineAvailable("menu.offline"), openFile("openFile"), openFullscreen("openFullscreen"), passwordLost("passwordLost"), removeOfflineAvailable("removeOfflineAvailable"), removeOfflineAvailableTitle("removeOfflineAvailableTitle"), removeOfflineAvailableAlbum("removeOfflineAvailableAlbum"), removeOfflineAvailablePlaylist("removeOfflineAvailablePlayList"), selectAll("selectAll"), settingMakeOfflineAvailableWithOpen("setting.makeOfflineAvailableWithOpen"), settingSendError("setting.sendError"), settingSync3G("setting.sync3G"), settingSyncWifiOnly("setting.settingSyncWifiOnly"), sortingChanged("sortingChanged"), startMusicApp("startMusicApp"), startPhotoApp("statPhotoApp"), trash("menu.trash"), uploadFile("uploadFile"), uploadImage("uploadImage"),
    /**
     * From here on, labels are German display phrases containing spaces and umlauts rather than
     * identifier-style keys.
     */
    markFavorite("Favorisieren"),
    unmarkFavorite("Entfavorisieren"),
    markPrivate("Privat markieren"),
    unmarkPrivate("Privatmarkierung aufheben"),
    share("Teilen"),
    addToAlbum("Zu Album hinzufügen"),
    removeFromAlbum("Aus Album entfernen"),
    manualUpload("Manueller Upload"),
    photoMetaData("Foto Detailinformationen"),
    createAlbum("Album erstellen"),
    renameAlbum("Album umbenennen"),
    deleteAlbum("Album löschen"),
    changeAlbumCover("Albumtitelbild ändern"),
    applyOrderChange("Reihenfolgeänderung bestätigen"),
    showPrivateImages("Private Bilder anzeigen"),
    hidePrivateImages("Private Bilder ausblenden"),
    uploadWifiOnly("Nur über WLAN hochladen"),
    upload3GAlso("Auch über 3G hochladen"),
    activateAutobackup("Autobackup aktivieren"),
    deactivateAutobackup("Autobackup deakivieren"),
    /**
     * The comma before the semicolon is legal Java after the last enum constant.
     */
    deleteMedia("Medium löschen"),;

    private final String category;

    private String label;

    /**
     * Ignores any per-constant category, so every event lands in ui_action.
     */
    private TrackingEvent(String label) {
	this.category = "ui_action";
	this.label = label;
    }

    public String getCategory() {
	return category;
    }

    public String getLabel() {
	return label;
    }

}
