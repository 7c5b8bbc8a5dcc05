/*
 * Stand-in for the droitatedDB library (not served): a small working replacement, see README.
 */
package org.droitateddb.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Persistence {
    String dbName();

    int dbVersion();
}
