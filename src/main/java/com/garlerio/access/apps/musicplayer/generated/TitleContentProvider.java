/*
 * Binds the library's BaseContentProvider to the Title table by overriding four hooks: the URI
 * segment "title", an authority string of its own, DB.TitleInfo as the entity and
 * DB.TitleTable.TITLEID as the id attribute.
 */
package com.garlerio.access.apps.musicplayer.generated;

import org.droitateddb.BaseContentProvider;
import org.droitateddb.schema.AbstractAttribute;
import org.droitateddb.schema.EntityInfo;

public class TitleContentProvider extends BaseContentProvider {

	@Override
	protected String getEntityURIPart() {
		return "title";
	}

	@Override
	protected String getAuthority() {
		return "com.garlerio.access.apps.musicplayer.generated.provider.title";
	}

	@Override
	protected EntityInfo getEntityInfo() {
		return DB.TitleInfo;
	}

	@Override
	protected AbstractAttribute getIdAttribute() {
		return DB.TitleTable.TITLEID;
	}

}
