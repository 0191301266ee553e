package cn.ralvitor.ecalendar.common;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options that GlideRequestManager keeps as its defaults.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
