/*
 * SQL attached to an interface method and kept at run time for reflection. Its :name markers refer
 * to method parameters, and its flags match those of JdbcExecutor.selectOne.
 */
package shz.jdbc.annotation.query;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Query {
    String value();

    boolean nested() default false;

    boolean unique() default false;

    boolean merge() default false;
}
