package pers.julio.notepad.Networkwatcher.Annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记网络状态变化的回调方法: public void xxx(int networkState)
 * networkState: -1 无网络, 1 WIFI, 2/3/4 移动网络(2G/3G/4G)
 * notifyOnAppStart: 为 true 时注册后立即回调一次当前状态
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NetworkStateChanged {
    boolean notifyOnAppStart() default false;
}
