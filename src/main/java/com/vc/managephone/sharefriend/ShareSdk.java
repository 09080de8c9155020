/*
 * Process-wide share dispatcher. getInstance keeps one instance and swaps in the latest Context,
 * setShareParams stores the Bundle, and each shareBy method then sends that Bundle to one target.
 * Text targets go through startShare, which copies the share_title and share_text entries into an
 * intent. The other targets hand the whole Bundle to their own helper or activity. setShareParams
 * must come before any shareBy call, since each one reads mParams.
 */
package com.vc.managephone.sharefriend;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.vc.managephone.sharefriend.shareUtil.QQShareUtil;
import com.vc.managephone.sharefriend.shareUtil.SmsShareUtil;
import com.vc.managephone.sina.SinaWeiboShareActivity;

/**
 * 分享入口：按 ShareFriendDialog 选中的目标分享 setShareParams 给的参数
 */
public class ShareSdk {
    /**
     * Static, so the Context and params set last stay held until they are replaced.
     */
    private static ShareSdk mSdk;

    private Context mContext;
    private Bundle mParams;

    /**
     * 单例，每次调用换成当前的 Context
     */
    public static ShareSdk getInstance(Context context) {
        if (null == mSdk) {
            mSdk = new ShareSdk();
        }
        mSdk.mContext = context;
        return mSdk;
    }

    public ShareSdk setShareParams(Bundle params) {
        mParams = params;
        return this;
    }

    // 即时通讯好友：系统发送意图交给该应用
    public void shareByEasyChatFriends() {
        sendTextToApp("im.yixin");
    }

    // 即时通讯朋友圈：同样交给该应用，在应用里选择朋友圈
    public void shareByEasyChatFriendsCircle() {
        sendTextToApp("im.yixin");
    }

    public void shareByTencentQQ() {
        QQShareUtil.getInstance(mContext).setShareParams(mParams).share();
    }

    public void shareByTencentQzone() {
        QQShareUtil.getInstance(mContext).setShareParams(mParams).shareToFriendCircle();
    }

    // 微信好友：系统发送意图交给微信
    public void shareByWeChatFriends() {
        sendTextToApp("com.tencent.mm");
    }

    // 微信朋友圈：同样交给微信，在微信里选择朋友圈
    public void shareByWeChatFriendsCircle() {
        sendTextToApp("com.tencent.mm");
    }

    // 新浪微博：由 SinaWeiboShareActivity 授权后分享
    public void shareBySinaWeiBo() {
        Intent intent = new Intent(mContext, SinaWeiboShareActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(mParams);
        mContext.startActivity(intent);
    }

    public void shareBySms() {
        SmsShareUtil.getInstance(mContext).setShareParams(mParams).share();
    }

    // 邮件：系统的写邮件意图
    public void shareByEmail() {
        // ACTION_SENDTO with a bare mailto: URI is handled only by mail apps, and no recipient is
        // filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        startShare(intent);
    }

    /**
     * setPackage limits the send intent to that one app; when it is not installed, startActivity
     * throws and the toast is shown.
     */
    private void sendTextToApp(String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        startShare(intent);
    }

    private void startShare(Intent intent) {
        // Needed because mContext need not be an Activity, and starting an activity from any other
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_SUBJECT, mParams.getString("share_title"));
        intent.putExtra(Intent.EXTRA_TEXT, mParams.getString("share_text"));
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 没有安装对应的应用
            Toast.makeText(mContext, "分享失败.", Toast.LENGTH_SHORT).show();
        }
    }
}
