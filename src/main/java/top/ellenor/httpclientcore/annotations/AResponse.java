/*
 * Runtime type annotation describing a response's content type and response class, both optional.
 */
package top.ellenor.httpclientcore.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import top.ellenor.httpclientcore.constant.NULL;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AResponse {
    String contentType() default "";
    /**
     * The empty NULL class stands for no class given.
     */
    Class response() default NULL.class;
}
