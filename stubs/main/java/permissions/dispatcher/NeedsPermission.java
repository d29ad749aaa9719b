/*
 * Stand-in for PermissionsDispatcher's annotation (the library is not served); the dispatcher it
 * generated is committed as testappPermissionsDispatcher.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NeedsPermission {
    String[] value();
}
