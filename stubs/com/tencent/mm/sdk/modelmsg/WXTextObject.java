/* Stand-in for the WeChat SDK: only what this project calls; the WeChat app is not here. */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
