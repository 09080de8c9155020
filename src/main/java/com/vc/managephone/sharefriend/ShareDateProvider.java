/*
 * Builds a new list of share targets for a share type. The order of the checks fixes the grid
 * order, which always runs in ascending id.
 */
package com.vc.managephone.sharefriend;

import com.vc.managephone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 按分享类型（0：文本，1：图片，2：图文，3：音乐，4：视频）给出能分享该类型的目标
 */
public class ShareDateProvider {

    /**
     * Returns a fresh list on each call, so callers may change it.
     */
    public static List<ShareApp> getShareApps(int shareType) {
        // Examples: type 0 gives all nine ids from 100 to 900; type 1 or 2 gives 300, 400, 700 and
        // 800; type 3 gives 300, 400 and 700; type 4 gives only 700; any other value gives an
        // empty list.
        List<ShareApp> apps = new ArrayList<ShareApp>();
        // 即时通讯、微信只用系统的发送意图分享文字，邮件同样只发文字
        if (shareType == 0) {
            apps.add(new ShareApp(100, R.drawable.share_easychat, R.string.share_easychat));
            apps.add(new ShareApp(200, R.drawable.share_easychat_circle, R.string.share_easychat_circle));
        }
        // QQ 不支持视频分享
        if (shareType >= 0 && shareType <= 3) {
            apps.add(new ShareApp(300, R.drawable.share_qq, R.string.share_qq));
            apps.add(new ShareApp(400, R.drawable.share_qzone, R.string.share_qzone));
        }
        if (shareType == 0) {
            apps.add(new ShareApp(500, R.drawable.share_wechat, R.string.share_wechat));
            apps.add(new ShareApp(600, R.drawable.share_wechat_circle, R.string.share_wechat_circle));
        }
        // 新浪微博五种类型都能分享
        if (shareType >= 0 && shareType <= 4) {
            apps.add(new ShareApp(700, R.drawable.share_sina_weibo, R.string.share_sina_weibo));
        }
        // 短信只能分享文字和图片
        if (shareType >= 0 && shareType <= 2) {
            apps.add(new ShareApp(800, R.drawable.share_sms, R.string.share_sms));
        }
        if (shareType == 0) {
            apps.add(new ShareApp(900, R.drawable.share_email, R.string.share_email));
        }
        return apps;
    }
}
