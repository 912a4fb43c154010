package com.lannovio.android_gvbledevicesdk.manage.sdk;

/**
 * 与 GVObuSDK 功能相同的子类。
 */
public class GxGVObuSDK extends GVObuSDK {
}
