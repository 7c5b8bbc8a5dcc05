/*
 * Binds the library's BaseContentProvider to the Artist table through four overridden hooks: the
 * URI segment "artist", an authority string of its own, DB.ArtistInfo as the entity and
 * DB.ArtistTable.ARTISTID as the id attribute.
 */
package com.garlerio.access.apps.musicplayer.generated;

import org.droitateddb.BaseContentProvider;
import org.droitateddb.schema.AbstractAttribute;
import org.droitateddb.schema.EntityInfo;

public class ArtistContentProvider extends BaseContentProvider {

	@Override
	protected String getEntityURIPart() {
		return "artist";
	}

	@Override
	protected String getAuthority() {
		return "com.garlerio.access.apps.musicplayer.generated.provider.artist";
	}

	@Override
	protected EntityInfo getEntityInfo() {
		return DB.ArtistInfo;
	}

	@Override
	protected AbstractAttribute getIdAttribute() {
		return DB.ArtistTable.ARTISTID;
	}

}
