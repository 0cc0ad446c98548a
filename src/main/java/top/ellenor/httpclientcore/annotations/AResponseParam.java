/*
 * Runtime field annotation describing one response parameter; it is repeatable, so several on one
 * field are wrapped in an AResponseParams container.
 */
package top.ellenor.httpclientcore.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import top.ellenor.httpclientcore.constant.NULL;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Repeatable(AResponseParams.class)
public @interface AResponseParam {
    /**
     * Neither value nor name has a default, so each use must set both.
     */
    String value();
    String name();
    String description() default "";
    boolean require() default false;
    String example() default "";
    Class type() default NULL.class;
}
