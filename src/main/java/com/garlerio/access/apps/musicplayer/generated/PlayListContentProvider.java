/*
 * Binds the library's BaseContentProvider to the PlayList table through four overridden hooks: the
 * URI segment "playlist", an authority string of its own, DB.PlayListInfo as the entity and
 * DB.PlayListTable.PLAYLISTID as the id attribute.
 */
package com.garlerio.access.apps.musicplayer.generated;

import org.droitateddb.BaseContentProvider;
import org.droitateddb.schema.AbstractAttribute;
import org.droitateddb.schema.EntityInfo;

public class PlayListContentProvider extends BaseContentProvider {

	@Override
	protected String getEntityURIPart() {
		return "playlist";
	}

	@Override
	protected String getAuthority() {
		return "com.garlerio.access.apps.musicplayer.generated.provider.playlist";
	}

	@Override
	protected EntityInfo getEntityInfo() {
		return DB.PlayListInfo;
	}

	@Override
	protected AbstractAttribute getIdAttribute() {
		return DB.PlayListTable.PLAYLISTID;
	}

}
