/*
 * Stand-in for the Sina Weibo SDK's WebpageObject (no registry serves the SDK): a web page share,
 * as SinaWeiBoShareUtil fills it.
 */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
