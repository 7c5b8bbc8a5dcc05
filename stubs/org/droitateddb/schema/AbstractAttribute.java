/*
 * Stand-in for the droitatedDB library (not served): a small working replacement, see README.
 */
package org.droitateddb.schema;

/** One column of a generated table description; its text form is the column name, so it can be joined into SQL. */
public abstract class AbstractAttribute {

    private final String columnName;

    protected AbstractAttribute(String columnName) {
        this.columnName = columnName;
    }

    public String columnName() {
        return columnName;
    }

    @Override
    public String toString() {
        return columnName;
    }
}
