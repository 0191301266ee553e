package cn.ralvitor.ecalendar.common;

import com.bumptech.glide.module.AppGlideModule;

/**
 * App 自定义Glide 模块
 */
public final class MyAppGlideModule extends AppGlideModule {
}
