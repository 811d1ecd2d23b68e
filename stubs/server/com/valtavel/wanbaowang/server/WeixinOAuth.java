// Stand-in for WeChat's OAuth service (a sign-in service, not rebuilt): the code that WeChat hands the app stands
// for the WeChat account itself. Gives {unionid, nickname, headimgurl}, or null for an empty code.
package com.valtavel.wanbaowang.server;

/**
 * Never contacts WeChat, and the head image is always empty.
 */
final class WeixinOAuth {
    static String[] account(String code) {
        if (code == null || code.isEmpty()) return null;
        return new String[]{"wx-" + code, code, ""};
    }
}
