/*
 * Binds the library's BaseContentProvider to the Genre table by overriding four hooks: the URI
 * segment "genre", an authority string of its own, DB.GenreInfo as the entity and
 * DB.GenreTable.GENREID as the id attribute.
 */
package com.garlerio.access.apps.musicplayer.generated;

import org.droitateddb.BaseContentProvider;
import org.droitateddb.schema.AbstractAttribute;
import org.droitateddb.schema.EntityInfo;

public class GenreContentProvider extends BaseContentProvider {

	@Override
	protected String getEntityURIPart() {
		return "genre";
	}

	@Override
	protected String getAuthority() {
		return "com.garlerio.access.apps.musicplayer.generated.provider.genre";
	}

	@Override
	protected EntityInfo getEntityInfo() {
		return DB.GenreInfo;
	}

	@Override
	protected AbstractAttribute getIdAttribute() {
		return DB.GenreTable.GENREID;
	}

}
