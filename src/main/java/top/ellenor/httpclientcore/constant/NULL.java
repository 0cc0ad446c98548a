package top.ellenor.httpclientcore.constant;

/**
 * 空类，用于注解之类
 */
public class NULL {
}
