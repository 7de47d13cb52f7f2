package com.zaltedex.common.permission.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 本注解用于指定类方法无须进行的权限检查操作。<br/>
 * 一般用于程序能访问到的类方法。<br/>
 * 当不确定一个类方法是否需要进行权限检查，只需要加上本注解，表示放弃对该类方法进行权限检查。
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface NotRequirePermission
{
}
