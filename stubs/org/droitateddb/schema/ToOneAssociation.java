/*
 * Stand-in for the droitatedDB library (not served): a small working replacement, see README.
 */
package org.droitateddb.schema;

/**
 * Describes a to-one relationship. EntityService finds these by the entity's @Relationship fields:
 * the foreign key column is fk_<field> of the owner's table.
 */
public class ToOneAssociation {

    public ToOneAssociation(String fieldName, Class<?> associatedType, IntegerAttribute foreignKey) {
    }
}
