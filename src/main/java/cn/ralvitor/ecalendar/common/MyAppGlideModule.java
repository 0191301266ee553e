package cn.ralvitor.ecalendar.common;

import com.bumptech.glide.b.a;

/**
 * App 自定义Glide 模块
 */
public final class MyAppGlideModule extends a {
}
