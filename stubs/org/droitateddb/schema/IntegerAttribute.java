/*
 * Stand-in for the droitatedDB library (not served): a small working replacement, see README.
 */
package org.droitateddb.schema;

public class IntegerAttribute extends AbstractAttribute {

    public IntegerAttribute(String fieldName, Class<?> type, int index) {
        this(fieldName, fieldName, type, index);
    }

    /** For a foreign key: the column (fk_<field>) differs from the entity's field name. */
    public IntegerAttribute(String fieldName, String columnName, Class<?> type, int index) {
        super(columnName);
    }
}
