/*
 * Stand-in for the droitatedDB library (not served): a small working replacement, see README.
 */
package org.droitateddb.schema;

public class TextAttribute extends AbstractAttribute {

    public TextAttribute(String fieldName, Class<?> type, int index) {
        super(fieldName);
    }
}
