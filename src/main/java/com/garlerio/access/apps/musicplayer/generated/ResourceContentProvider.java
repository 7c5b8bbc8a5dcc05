/*
 * Binds the library's BaseContentProvider to the Resource table through four overridden hooks: the
 * URI segment "resource", an authority string of its own, DB.ResourceInfo as the entity and
 * DB.ResourceTable.RESOURCEID as the id attribute.
 */
package com.garlerio.access.apps.musicplayer.generated;

import org.droitateddb.BaseContentProvider;
import org.droitateddb.schema.AbstractAttribute;
import org.droitateddb.schema.EntityInfo;

public class ResourceContentProvider extends BaseContentProvider {

	@Override
	protected String getEntityURIPart() {
		return "resource";
	}

	@Override
	protected String getAuthority() {
		return "com.garlerio.access.apps.musicplayer.generated.provider.resource";
	}

	@Override
	protected EntityInfo getEntityInfo() {
		return DB.ResourceInfo;
	}

	@Override
	protected AbstractAttribute getIdAttribute() {
		return DB.ResourceTable.RESOURCEID;
	}

}
