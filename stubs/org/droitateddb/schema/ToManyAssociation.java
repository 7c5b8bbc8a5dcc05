/*
 * Stand-in for the droitatedDB library (not served): a small working replacement, see README.
 */
package org.droitateddb.schema;

/**
 * Describes a to-many relationship. EntityService finds these by the entity's @Relationship
 * collection fields: the link table is <OwnerTable><AssociatedTable>Association of the generated
 * DB, first column owner id, second associated id.
 */
public class ToManyAssociation {

    public ToManyAssociation(String fieldName, Class<?> associatedType, Class<?> linkInterface) {
    }
}
