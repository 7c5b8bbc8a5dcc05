/*
 * Binds the library's BaseContentProvider to the Album table by overriding its four hooks: the URI
 * segment "album", an authority string of its own, DB.AlbumInfo as the entity and
 * DB.AlbumTable.ALBUMID as the id attribute.
 */
package com.garlerio.access.apps.musicplayer.generated;

import org.droitateddb.BaseContentProvider;
import org.droitateddb.schema.AbstractAttribute;
import org.droitateddb.schema.EntityInfo;

public class AlbumContentProvider extends BaseContentProvider {

	@Override
	protected String getEntityURIPart() {
		return "album";
	}

	@Override
	protected String getAuthority() {
		return "com.garlerio.access.apps.musicplayer.generated.provider.album";
	}

	@Override
	protected EntityInfo getEntityInfo() {
		return DB.AlbumInfo;
	}

	@Override
	protected AbstractAttribute getIdAttribute() {
		return DB.AlbumTable.ALBUMID;
	}

}
