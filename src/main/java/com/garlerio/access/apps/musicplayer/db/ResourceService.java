/*
 * Package-level access to Resource rows: lookup by id, bulk save, and deletion of rows whose
 * update time is older than a given stamp. The context field is set from outside before use.
 */
package com.garlerio.access.apps.musicplayer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garlerio.access.apps.musicplayer.generated.DB;

import java.util.Collection;

import org.droitateddb.DbConsumer;
import org.droitateddb.DbCreator;
import org.droitateddb.EntityService;

public class ResourceService {

    private static final String TAG = ResourceService.class.getSimpleName();

    Context context;

    /**
     * A new entity service is created on every call, bound to the current context.
     */
    private EntityService<Resource> entityService() {
        return new EntityService(context, Resource.class);
    }

    /**
     * Any exception from the lookup becomes null, so callers cannot tell a missing row from a
     * failed read.
     */
    Resource find(Long resourceId) {
        try {
            return entityService().get(resourceId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Deletes rows with an update time strictly below the stamp and logs how many went. Example:
     * stamp 1000 removes a row stamped 999 and keeps one stamped 1000.
     */
    void removeNotUpdated(final long updateTime) {
        DbCreator.getInstance(context).consumeDatabase(new DbConsumer() {
            @Override
            public void consume(SQLiteDatabase input) {
                int deleted = input.delete("Resource", DB.ResourceTable.UPDATETIME.columnName() + "<?",
                        new String[] {
                            Long.toString(updateTime)
                        });
                Log.i(TAG, "removeNotUpdated " + deleted);
            }
        });
    }

    void save(Collection<Resource> resources) {
        entityService().save(resources, 0);
    }
}
