package com.rh.android.network_common.xutils.bitmap.callback;

/**
 * Where a bitmap came from.
 */
public enum BitmapLoadFrom {MEMORY_CACHE, URI}
