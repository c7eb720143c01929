/*
 * Stand-in for Realm Java's io.realm.annotations.Required: marks a field that the schema declares
 * non-null. The in-memory store keeps it as a declaration and does not check it.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface Required {
}
