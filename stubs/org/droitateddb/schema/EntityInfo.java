/*
 * Stand-in for the droitatedDB library (not served): a small working replacement, see README.
 */
package org.droitateddb.schema;

public class EntityInfo {

    private final String table;

    public EntityInfo(String className, String table, Class<?> tableInterface, boolean validation) {
        this.table = table;
    }

    public String table() {
        return table;
    }
}
