/*
 * Marks a method with the permission code needed to call it. Runtime retention lets that code be
 * read by reflection while the program runs.
 */
package com.zaltedex.common.permission.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 本注解用于程序能访问到的类方法，用于定义访问该类方法需要的权限；
 * 如果该方法的访问无需另外指定权限时，直接使用 {@code @NotRequirePermission} 标识，表示无须权限检查。
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface HasPermission
{
    String permission();
}
