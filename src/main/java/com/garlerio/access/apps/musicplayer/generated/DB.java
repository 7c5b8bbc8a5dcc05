/*
 * Declares the whole music database schema as constants for the droitateddb library: the database
 * name and version, and for each of six entity tables a nested interface holding one attribute
 * object per column, PROJECTION and ATTRIBUTES arrays, the SQLite CREATE TABLE statement and its
 * CREATE INDEX statements. Three more nested interfaces describe link tables that carry the
 * many-to-many relations. Each entity table is paired with a top-level EntityInfo constant, which
 * the content providers in this package return. Column names recur as separate string literals in
 * attributes, projections and SQL, so a rename must touch all of them by hand.
 */
package com.garlerio.access.apps.musicplayer.generated;

import org.droitateddb.schema.AbstractAttribute;

public interface DB {
	public static final String DB_NAME = "music.db";
	public static final int DB_VERSION = 1;
	/**
	 * Names a class by its fully qualified string rather than a class literal, so the compiler
	 * does not catch a rename or move of that class and this string must be edited by hand.
	 */
	public static final String DB_UPDATE_HOOK = "com.garlerio.access.apps.musicplayer.db.Database";

	/**
	 * Album entity: an auto-increment integer key, a name, three boolean flags, a thumbnail URI
	 * and an update time, plus to-many links to artists and genres.
	 */
	public static interface AlbumTable {
		public static final String TABLE_NAME = "Album";
		public static final String CLASS_NAME = "com.garlerio.access.apps.musicplayer.db.Album";
		/**
		 * Attribute arguments are column name, Java field type and position; the position must
		 * equal the column's index in both PROJECTION and ATTRIBUTES, here 0 for albumId.
		 */
		public static final org.droitateddb.schema.IntegerAttribute ALBUMID = new org.droitateddb.schema.IntegerAttribute("albumId", Integer.class, 0);
		public static final org.droitateddb.schema.TextAttribute ALBUMNAME = new org.droitateddb.schema.TextAttribute("albumName", String.class, 1);
		/**
		 * A Java boolean kept in an IntegerAttribute, matching the Integer column in SQL_CREATION,
		 * since SQLite has no separate boolean storage type.
		 */
		public static final org.droitateddb.schema.IntegerAttribute ALLTITLESDOWNLOADED = new org.droitateddb.schema.IntegerAttribute("allTitlesDownloaded", boolean.class, 2);
		public static final org.droitateddb.schema.IntegerAttribute ATLEASTONETITLEDOWNLOADED = new org.droitateddb.schema.IntegerAttribute("atLeastOneTitleDownloaded", boolean.class, 3);
		public static final org.droitateddb.schema.IntegerAttribute ORIGINALCOVER = new org.droitateddb.schema.IntegerAttribute("originalCover", boolean.class, 4);
		public static final org.droitateddb.schema.TextAttribute THUMBNAILURI = new org.droitateddb.schema.TextAttribute("thumbnailURI", String.class, 5);
		/**
		 * A Java long in an Integer column; SQLite integers hold up to 8 bytes, so any long value
		 * fits.
		 */
		public static final org.droitateddb.schema.IntegerAttribute UPDATETIME = new org.droitateddb.schema.IntegerAttribute("updateTime", long.class, 6);

		/**
		 * Each ToManyAssociation gives the field name, the target entity class and the link-table
		 * interface whose two fk columns store the pairs; neither ArtistTable nor GenreTable
		 * declares a reverse association.
		 */
		public static interface Associations {
			public static final org.droitateddb.schema.ToManyAssociation ARTISTS = new org.droitateddb.schema.ToManyAssociation("artists", com.garlerio.access.apps.musicplayer.db.Artist.class, AlbumArtistAssociation.class);
			public static final org.droitateddb.schema.ToManyAssociation GENRES = new org.droitateddb.schema.ToManyAssociation("genres", com.garlerio.access.apps.musicplayer.db.Genre.class, AlbumGenreAssociation.class);
		}

		/**
		 * Column names in position order: ALBUMNAME has position 1, so PROJECTION[1] is
		 * "albumName" and ATTRIBUTES[1] is ALBUMNAME. Interface fields are implicitly public
		 * static final, so these are as visible as the fields marked public.
		 */
		final static String[] PROJECTION = new String[] { "albumId", "albumName", "allTitlesDownloaded", "atLeastOneTitleDownloaded", "originalCover", "thumbnailURI", "updateTime" };
		final static AbstractAttribute[] ATTRIBUTES = new AbstractAttribute[] { ALBUMID, ALBUMNAME, ALLTITLESDOWNLOADED, ATLEASTONETITLEDOWNLOADED, ORIGINALCOVER, THUMBNAILURI, UPDATETIME };
		/**
		 * Column names and order repeat the attribute objects as literals; AUTOINCREMENT makes
		 * SQLite never reuse a key, even after the highest row is deleted.
		 */
		public static final String SQL_CREATION = "CREATE TABLE Album (albumId Integer PRIMARY KEY AUTOINCREMENT, albumName Text, allTitlesDownloaded Integer, atLeastOneTitleDownloaded Integer, originalCover Integer, thumbnailURI Text, updateTime Integer)";
		/**
		 * Index names follow table_column_idx in lower case; SQLite index names share one
		 * namespace across the database, so the table prefix keeps them distinct.
		 */
		public static final String SQL_INDEX_ALBUMID = "CREATE INDEX album_albumid_idx on Album (albumId)";
	}
	/**
	 * Pairs the entity class, given by name as a string, with the table name and the AlbumTable
	 * interface; the class string is not compiler-checked, while the AlbumTable class literal is.
	 */
	public static final org.droitateddb.schema.EntityInfo AlbumInfo = new org.droitateddb.schema.EntityInfo("com.garlerio.access.apps.musicplayer.db.Album", "Album", com.garlerio.access.apps.musicplayer.generated.DB.AlbumTable.class, false);

	/**
	 * Title entity: plain columns in alphabetical order at positions 0 to 12, so the titleId key
	 * sits at 9, followed by three foreign-key columns at 13 to 15.
	 */
	public static interface TitleTable {
		public static final String TABLE_NAME = "Title";
		public static final String CLASS_NAME = "com.garlerio.access.apps.musicplayer.db.Title";
		public static final org.droitateddb.schema.TextAttribute CONTENTETAG = new org.droitateddb.schema.TextAttribute("contentETag", String.class, 0);
		public static final org.droitateddb.schema.IntegerAttribute DOWNLOADID = new org.droitateddb.schema.IntegerAttribute("downloadId", long.class, 1);
		public static final org.droitateddb.schema.IntegerAttribute DURATION = new org.droitateddb.schema.IntegerAttribute("duration", long.class, 2);
		public static final org.droitateddb.schema.TextAttribute HASHCODE = new org.droitateddb.schema.TextAttribute("hashcode", String.class, 3);
		public static final org.droitateddb.schema.IntegerAttribute LASTPLAYEDTIMESTAMP = new org.droitateddb.schema.IntegerAttribute("lastPlayedTimestamp", long.class, 4);
		public static final org.droitateddb.schema.TextAttribute LOCALPATH = new org.droitateddb.schema.TextAttribute("localPath", String.class, 5);
		public static final org.droitateddb.schema.TextAttribute METAETAG = new org.droitateddb.schema.TextAttribute("metaETag", String.class, 6);
		public static final org.droitateddb.schema.IntegerAttribute PLAYBACKCOUNTER = new org.droitateddb.schema.IntegerAttribute("playbackCounter", long.class, 7);
		public static final org.droitateddb.schema.IntegerAttribute SIZE = new org.droitateddb.schema.IntegerAttribute("size", long.class, 8);
		public static final org.droitateddb.schema.IntegerAttribute TITLEID = new org.droitateddb.schema.IntegerAttribute("titleId", Integer.class, 9);
		public static final org.droitateddb.schema.TextAttribute TITLENAME = new org.droitateddb.schema.TextAttribute("titleName", String.class, 10);
		public static final org.droitateddb.schema.IntegerAttribute TRACK = new org.droitateddb.schema.IntegerAttribute("track", int.class, 11);
		public static final org.droitateddb.schema.IntegerAttribute UPDATETIME = new org.droitateddb.schema.IntegerAttribute("updateTime", long.class, 12);
		/**
		 * Foreign-key attribute arguments are field name, column name, target entity class and
		 * position; the column carries an fk_ prefix, and the position continues the numbering
		 * after UPDATETIME's 12.
		 */
		public static final org.droitateddb.schema.IntegerAttribute FK_ALBUM = new org.droitateddb.schema.IntegerAttribute("album", "fk_album", com.garlerio.access.apps.musicplayer.db.Album.class, 13);
		public static final org.droitateddb.schema.IntegerAttribute FK_ARTIST = new org.droitateddb.schema.IntegerAttribute("artist", "fk_artist", com.garlerio.access.apps.musicplayer.db.Artist.class, 14);
		public static final org.droitateddb.schema.IntegerAttribute FK_GENRE = new org.droitateddb.schema.IntegerAttribute("genre", "fk_genre", com.garlerio.access.apps.musicplayer.db.Genre.class, 15);

		public static interface Associations {
			/**
			 * Ties the album field to the Album class through the FK_ALBUM column attribute
			 * declared above.
			 */
			public static final org.droitateddb.schema.ToOneAssociation ALBUM = new org.droitateddb.schema.ToOneAssociation("album", com.garlerio.access.apps.musicplayer.db.Album.class, FK_ALBUM);
			public static final org.droitateddb.schema.ToOneAssociation ARTIST = new org.droitateddb.schema.ToOneAssociation("artist", com.garlerio.access.apps.musicplayer.db.Artist.class, FK_ARTIST);
			public static final org.droitateddb.schema.ToOneAssociation GENRE = new org.droitateddb.schema.ToOneAssociation("genre", com.garlerio.access.apps.musicplayer.db.Genre.class, FK_GENRE);
			/**
			 * Resources are linked through TitleResourceAssociation rows, not through a column on
			 * Title.
			 */
			public static final org.droitateddb.schema.ToManyAssociation RESOURCES = new org.droitateddb.schema.ToManyAssociation("resources", com.garlerio.access.apps.musicplayer.db.Resource.class, TitleResourceAssociation.class);
		}

		/**
		 * Holds 16 names: the 13 plain columns, then fk_album, fk_artist and fk_genre at 13 to 15,
		 * matching the FK attributes' positions.
		 */
		final static String[] PROJECTION = new String[] { "contentETag", "downloadId", "duration", "hashcode", "lastPlayedTimestamp", "localPath", "metaETag", "playbackCounter", "size", "titleId", "titleName", "track", "updateTime", "fk_album", "fk_artist", "fk_genre" };
		/**
		 * Holds only the 13 plain attributes, so the arrays differ in length, 16 against 13, and
		 * an index of 13 to 15 is valid in PROJECTION only.
		 */
		final static AbstractAttribute[] ATTRIBUTES = new AbstractAttribute[] { CONTENTETAG, DOWNLOADID, DURATION, HASHCODE, LASTPLAYEDTIMESTAMP, LOCALPATH, METAETAG, PLAYBACKCOUNTER, SIZE, TITLEID, TITLENAME, TRACK, UPDATETIME };
		/**
		 * The fk_ columns are plain Integer with no FOREIGN KEY clause, so SQLite itself accepts
		 * an id that matches no Album, Artist or Genre row.
		 */
		public static final String SQL_CREATION = "CREATE TABLE Title (contentETag Text, downloadId Integer, duration Integer, hashcode Text, lastPlayedTimestamp Integer, localPath Text, metaETag Text, playbackCounter Integer, size Integer, titleId Integer PRIMARY KEY AUTOINCREMENT, titleName Text, track Integer, updateTime Integer, fk_album Integer, fk_artist Integer, fk_genre Integer)";
		/**
		 * One index per foreign-key column, plus one on titleId below.
		 */
		public static final String SQL_INDEX_FK_ALBUM = "CREATE INDEX title_fk_album_idx on Title (fk_album)";
		public static final String SQL_INDEX_FK_ARTIST = "CREATE INDEX title_fk_artist_idx on Title (fk_artist)";
		public static final String SQL_INDEX_FK_GENRE = "CREATE INDEX title_fk_genre_idx on Title (fk_genre)";
		public static final String SQL_INDEX_TITLEID = "CREATE INDEX title_titleid_idx on Title (titleId)";
	}
	public static final org.droitateddb.schema.EntityInfo TitleInfo = new org.droitateddb.schema.EntityInfo("com.garlerio.access.apps.musicplayer.db.Title", "Title", com.garlerio.access.apps.musicplayer.generated.DB.TitleTable.class, false);

	/**
	 * Resource entity: a download URI and a resource URI per row, keyed by resourceId and pointing
	 * at one title through fk_title.
	 */
	public static interface ResourceTable {
		public static final String TABLE_NAME = "Resource";
		public static final String CLASS_NAME = "com.garlerio.access.apps.musicplayer.db.Resource";
		public static final org.droitateddb.schema.TextAttribute DOWNLOADURI = new org.droitateddb.schema.TextAttribute("downloadURI", String.class, 0);
		/**
		 * Typed Long.class where the other entity keys use Integer.class.
		 */
		public static final org.droitateddb.schema.IntegerAttribute RESOURCEID = new org.droitateddb.schema.IntegerAttribute("resourceId", Long.class, 1);
		public static final org.droitateddb.schema.TextAttribute RESOURCEURI = new org.droitateddb.schema.TextAttribute("resourceURI", String.class, 2);
		public static final org.droitateddb.schema.IntegerAttribute UPDATETIME = new org.droitateddb.schema.IntegerAttribute("updateTime", long.class, 3);
		/**
		 * fk_title records the owning title on the Resource row itself, while
		 * TitleResourceAssociation records title-resource pairs separately; nothing in this schema
		 * keeps the two in step.
		 */
		public static final org.droitateddb.schema.IntegerAttribute FK_TITLE = new org.droitateddb.schema.IntegerAttribute("title", "fk_title", com.garlerio.access.apps.musicplayer.db.Title.class, 4);

		public static interface Associations {
			public static final org.droitateddb.schema.ToOneAssociation TITLE = new org.droitateddb.schema.ToOneAssociation("title", com.garlerio.access.apps.musicplayer.db.Title.class, FK_TITLE);
		}

		/**
		 * Five names with fk_title at 4, while ATTRIBUTES below holds only the four plain columns
		 * at 0 to 3.
		 */
		final static String[] PROJECTION = new String[] { "downloadURI", "resourceId", "resourceURI", "updateTime", "fk_title" };
		final static AbstractAttribute[] ATTRIBUTES = new AbstractAttribute[] { DOWNLOADURI, RESOURCEID, RESOURCEURI, UPDATETIME };
		/**
		 * resourceId is an Integer PRIMARY KEY without AUTOINCREMENT, so SQLite still assigns a
		 * value when an insert gives none, but may reuse the id of a deleted highest row.
		 */
		public static final String SQL_CREATION = "CREATE TABLE Resource (downloadURI Text, resourceId Integer PRIMARY KEY, resourceURI Text, updateTime Integer, fk_title Integer)";
		public static final String SQL_INDEX_RESOURCEID = "CREATE INDEX resource_resourceid_idx on Resource (resourceId)";
		public static final String SQL_INDEX_FK_TITLE = "CREATE INDEX resource_fk_title_idx on Resource (fk_title)";
	}
	public static final org.droitateddb.schema.EntityInfo ResourceInfo = new org.droitateddb.schema.EntityInfo("com.garlerio.access.apps.musicplayer.db.Resource", "Resource", com.garlerio.access.apps.musicplayer.generated.DB.ResourceTable.class, false);

	/**
	 * Artist entity: key, name and update time, with no Associations interface; albums reach
	 * artists only through AlbumArtistAssociation.
	 */
	public static interface ArtistTable {
		public static final String TABLE_NAME = "Artist";
		public static final String CLASS_NAME = "com.garlerio.access.apps.musicplayer.db.Artist";
		public static final org.droitateddb.schema.IntegerAttribute ARTISTID = new org.droitateddb.schema.IntegerAttribute("artistId", Integer.class, 0);
		public static final org.droitateddb.schema.TextAttribute ARTISTNAME = new org.droitateddb.schema.TextAttribute("artistName", String.class, 1);
		public static final org.droitateddb.schema.IntegerAttribute UPDATETIME = new org.droitateddb.schema.IntegerAttribute("updateTime", long.class, 2);

		final static String[] PROJECTION = new String[] { "artistId", "artistName", "updateTime" };
		final static AbstractAttribute[] ATTRIBUTES = new AbstractAttribute[] { ARTISTID, ARTISTNAME, UPDATETIME };
		public static final String SQL_CREATION = "CREATE TABLE Artist (artistId Integer PRIMARY KEY AUTOINCREMENT, artistName Text, updateTime Integer)";
		public static final String SQL_INDEX_ARTISTID = "CREATE INDEX artist_artistid_idx on Artist (artistId)";
	}
	public static final org.droitateddb.schema.EntityInfo ArtistInfo = new org.droitateddb.schema.EntityInfo("com.garlerio.access.apps.musicplayer.db.Artist", "Artist", com.garlerio.access.apps.musicplayer.generated.DB.ArtistTable.class, false);

	/**
	 * Genre entity, laid out the same way as Artist: key at 0, name at 1, update time at 2.
	 */
	public static interface GenreTable {
		public static final String TABLE_NAME = "Genre";
		public static final String CLASS_NAME = "com.garlerio.access.apps.musicplayer.db.Genre";
		public static final org.droitateddb.schema.IntegerAttribute GENREID = new org.droitateddb.schema.IntegerAttribute("genreId", Integer.class, 0);
		public static final org.droitateddb.schema.TextAttribute GENRENAME = new org.droitateddb.schema.TextAttribute("genreName", String.class, 1);
		public static final org.droitateddb.schema.IntegerAttribute UPDATETIME = new org.droitateddb.schema.IntegerAttribute("updateTime", long.class, 2);

		final static String[] PROJECTION = new String[] { "genreId", "genreName", "updateTime" };
		final static AbstractAttribute[] ATTRIBUTES = new AbstractAttribute[] { GENREID, GENRENAME, UPDATETIME };
		public static final String SQL_CREATION = "CREATE TABLE Genre (genreId Integer PRIMARY KEY AUTOINCREMENT, genreName Text, updateTime Integer)";
		public static final String SQL_INDEX_GENREID = "CREATE INDEX genre_genreid_idx on Genre (genreId)";
	}
	public static final org.droitateddb.schema.EntityInfo GenreInfo = new org.droitateddb.schema.EntityInfo("com.garlerio.access.apps.musicplayer.db.Genre", "Genre", com.garlerio.access.apps.musicplayer.generated.DB.GenreTable.class, false);

	/**
	 * Play list entity with no foreign-key attributes or associations, so its titles are not
	 * linked through this schema; entryOrder is a single Text column.
	 */
	public static interface PlayListTable {
		public static final String TABLE_NAME = "PlayList";
		public static final String CLASS_NAME = "com.garlerio.access.apps.musicplayer.db.PlayList";
		/**
		 * A plain Integer column holding an album id; it is not a foreign-key attribute and has no
		 * index, so the schema does not link it to Album.
		 */
		public static final org.droitateddb.schema.IntegerAttribute ALBUMIDOFFIRSTCOVER = new org.droitateddb.schema.IntegerAttribute("albumIdOfFirstCover", Integer.class, 0);
		public static final org.droitateddb.schema.IntegerAttribute ALLTITLESDOWNLOADED = new org.droitateddb.schema.IntegerAttribute("allTitlesDownloaded", boolean.class, 1);
		public static final org.droitateddb.schema.IntegerAttribute ATLEASTONETITLEDOWNLOADED = new org.droitateddb.schema.IntegerAttribute("atLeastOneTitleDownloaded", boolean.class, 2);
		public static final org.droitateddb.schema.TextAttribute ENTRYORDER = new org.droitateddb.schema.TextAttribute("entryOrder", String.class, 3);
		public static final org.droitateddb.schema.TextAttribute FIRSTALBUMNAME = new org.droitateddb.schema.TextAttribute("firstAlbumName", String.class, 4);
		/**
		 * The key sits at position 5, after the alphabetically earlier columns, not at 0.
		 */
		public static final org.droitateddb.schema.IntegerAttribute PLAYLISTID = new org.droitateddb.schema.IntegerAttribute("playlistId", Integer.class, 5);
		public static final org.droitateddb.schema.TextAttribute PLAYLISTNAME = new org.droitateddb.schema.TextAttribute("playlistName", String.class, 6);
		public static final org.droitateddb.schema.IntegerAttribute UPDATETIME = new org.droitateddb.schema.IntegerAttribute("updateTime", long.class, 7);

		final static String[] PROJECTION = new String[] { "albumIdOfFirstCover", "allTitlesDownloaded", "atLeastOneTitleDownloaded", "entryOrder", "firstAlbumName", "playlistId", "playlistName", "updateTime" };
		final static AbstractAttribute[] ATTRIBUTES = new AbstractAttribute[] { ALBUMIDOFFIRSTCOVER, ALLTITLESDOWNLOADED, ATLEASTONETITLEDOWNLOADED, ENTRYORDER, FIRSTALBUMNAME, PLAYLISTID, PLAYLISTNAME, UPDATETIME };
		public static final String SQL_CREATION = "CREATE TABLE PlayList (albumIdOfFirstCover Integer, allTitlesDownloaded Integer, atLeastOneTitleDownloaded Integer, entryOrder Text, firstAlbumName Text, playlistId Integer PRIMARY KEY AUTOINCREMENT, playlistName Text, updateTime Integer)";
		public static final String SQL_INDEX_PLAYLISTID = "CREATE INDEX playlist_playlistid_idx on PlayList (playlistId)";
	}
	public static final org.droitateddb.schema.EntityInfo PlayListInfo = new org.droitateddb.schema.EntityInfo("com.garlerio.access.apps.musicplayer.db.PlayList", "PlayList", com.garlerio.access.apps.musicplayer.generated.DB.PlayListTable.class, false);

	/**
	 * Link table for the Album-to-Artist to-many relation: each row pairs one album id with one
	 * artist id and has no key column of its own.
	 */
	public static interface AlbumArtistAssociation {
		public static final String TABLE_NAME = "AlbumArtistAssociation";
		/**
		 * The from side points at Album, the to side at Artist; positions 0 and 1 match
		 * PROJECTION.
		 */
		public static final org.droitateddb.schema.IntegerAttribute FK_ALBUM_FROM = new org.droitateddb.schema.IntegerAttribute("", "fk_album_from", com.garlerio.access.apps.musicplayer.db.Album.class, 0);
		public static final org.droitateddb.schema.IntegerAttribute FK_ARTIST_TO = new org.droitateddb.schema.IntegerAttribute("", "fk_artist_to", com.garlerio.access.apps.musicplayer.db.Artist.class, 1);

		final static String[] PROJECTION = new String[] { "fk_album_from", "fk_artist_to" };
		final static AbstractAttribute[] ATTRIBUTES = new AbstractAttribute[] { FK_ALBUM_FROM, FK_ARTIST_TO };
		/**
		 * UNIQUE over the pair with ON CONFLICT IGNORE makes SQLite skip a duplicate insert
		 * without error: inserting (3, 7) twice leaves a single row.
		 */
		public static final String SQL_CREATION = "CREATE TABLE AlbumArtistAssociation(fk_album_from Integer, fk_artist_to Integer, UNIQUE(fk_album_from, fk_artist_to) ON CONFLICT IGNORE)";
		/**
		 * Separate indexes on each side serve lookups starting from either an album or an artist.
		 */
		public static final String SQL_INDEX_fk_album_from = "CREATE INDEX albumartistassociation_fk_album_from_idx on AlbumArtistAssociation (fk_album_from)";
		public static final String SQL_INDEX_fk_artist_to = "CREATE INDEX albumartistassociation_fk_artist_to_idx on AlbumArtistAssociation (fk_artist_to)";
	}

	/**
	 * Album-to-Genre link table, with the same shape and duplicate rule as AlbumArtistAssociation.
	 */
	public static interface AlbumGenreAssociation {
		public static final String TABLE_NAME = "AlbumGenreAssociation";
		public static final org.droitateddb.schema.IntegerAttribute FK_ALBUM_FROM = new org.droitateddb.schema.IntegerAttribute("", "fk_album_from", com.garlerio.access.apps.musicplayer.db.Album.class, 0);
		public static final org.droitateddb.schema.IntegerAttribute FK_GENRE_TO = new org.droitateddb.schema.IntegerAttribute("", "fk_genre_to", com.garlerio.access.apps.musicplayer.db.Genre.class, 1);

		final static String[] PROJECTION = new String[] { "fk_album_from", "fk_genre_to" };
		final static AbstractAttribute[] ATTRIBUTES = new AbstractAttribute[] { FK_ALBUM_FROM, FK_GENRE_TO };
		public static final String SQL_CREATION = "CREATE TABLE AlbumGenreAssociation(fk_album_from Integer, fk_genre_to Integer, UNIQUE(fk_album_from, fk_genre_to) ON CONFLICT IGNORE)";
		public static final String SQL_INDEX_fk_album_from = "CREATE INDEX albumgenreassociation_fk_album_from_idx on AlbumGenreAssociation (fk_album_from)";
		public static final String SQL_INDEX_fk_genre_to = "CREATE INDEX albumgenreassociation_fk_genre_to_idx on AlbumGenreAssociation (fk_genre_to)";
	}

	/**
	 * Title-to-Resource link table, with the same shape and duplicate rule as the album link
	 * tables.
	 */
	public static interface TitleResourceAssociation {
		public static final String TABLE_NAME = "TitleResourceAssociation";
		public static final org.droitateddb.schema.IntegerAttribute FK_TITLE_FROM = new org.droitateddb.schema.IntegerAttribute("", "fk_title_from", com.garlerio.access.apps.musicplayer.db.Title.class, 0);
		public static final org.droitateddb.schema.IntegerAttribute FK_RESOURCE_TO = new org.droitateddb.schema.IntegerAttribute("", "fk_resource_to", com.garlerio.access.apps.musicplayer.db.Resource.class, 1);

		final static String[] PROJECTION = new String[] { "fk_title_from", "fk_resource_to" };
		final static AbstractAttribute[] ATTRIBUTES = new AbstractAttribute[] { FK_TITLE_FROM, FK_RESOURCE_TO };
		/**
		 * UNIQUE covers only the pair, so one resource id may appear with several titles and one
		 * title with several resources.
		 */
		public static final String SQL_CREATION = "CREATE TABLE TitleResourceAssociation(fk_title_from Integer, fk_resource_to Integer, UNIQUE(fk_title_from, fk_resource_to) ON CONFLICT IGNORE)";
		public static final String SQL_INDEX_fk_title_from = "CREATE INDEX titleresourceassociation_fk_title_from_idx on TitleResourceAssociation (fk_title_from)";
		public static final String SQL_INDEX_fk_resource_to = "CREATE INDEX titleresourceassociation_fk_resource_to_idx on TitleResourceAssociation (fk_resource_to)";
	}
}
