/*
 * Shows a bottom-styled dialog as wide as the screen, holding a grid of share targets, and sends a
 * tapped item to the matching ShareSdk share method. The share_type value in the Bundle decides
 * which ShareApp list ShareDateProvider supplies to the grid, and the same Bundle is given to
 * ShareSdk. The Dialog lives in a static field, so the static isShowing and dismiss act on
 * whichever instance showed it last. Call getInstance first, then showShareFriendDialog.
 */
package com.vc.managephone.sharefriend.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.vc.managephone.R;
import com.vc.managephone.sharefriend.ShareAdapter;
import com.vc.managephone.sharefriend.ShareApp;
import com.vc.managephone.sharefriend.ShareDateProvider;
import com.vc.managephone.sharefriend.ShareSdk;
import com.vc.managephone.sharefriend.utils.DisplayUtil;

/**
 * 获取分享好友的dialog
 *
 */

public class ShareFriendDialog {
    private static final String TAG = ShareFriendDialog.class.getSimpleName();
    private Context mContext;
    /**
     * Assigned only in showShareFriendDialog and set back to null only in dismiss, so it outlives
     * the instance that created it.
     */
    private static Dialog shareDialog = null;
    private int mShareType;
    private ShareAdapter mShareAdapter;
    private ShareSdk mShareSdk;
    private Bundle mParams;
    /**
     * Overwritten on every getInstance call and never read back, so each call yields a separate
     * object.
     */
    private static ShareFriendDialog shareFriendDialog = null;

    public static ShareFriendDialog getInstance(Context context, Bundle params) {
        // Not a cached singleton: every call builds a new instance with its own parameters, while
        // any dialog already showing stays in the static field.
        shareFriendDialog = new ShareFriendDialog(context, params);
        return shareFriendDialog;
    }

    private ShareFriendDialog(Context context, Bundle params) {
        this.mContext = context;
        this.mParams = params;
        // A Bundle without share_type falls back to 0, and a null Bundle throws
        // NullPointerException here.
        mShareType = mParams.getInt("share_type", 0);
        // The ShareSdk returned here is the one the grid listener calls, so share parameters are
        // fixed when the instance is built.
        mShareSdk = ShareSdk.getInstance(context).setShareParams(params);
    }

    /**
     * 显示分享好友的dialog
     */
    public void showShareFriendDialog() {
        // The dialog is held statically so isShowing() and dismiss() can reach it without an
        // instance; a second show first dismisses the dialog that is still showing.
        dismiss();
        shareDialog = new Dialog(mContext, R.style.MyDialogStyleBottom);
        shareDialog.setContentView(R.layout.dialog_layout_share_friend);
        Window window = shareDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置宽度为屏幕全宽
        lp.width = DisplayUtil.getScreenWidth(mContext);
        // The width change on lp only reaches the window through this setAttributes call.
        window.setAttributes(lp);
        // Views are found through the window after setContentView has inflated the layout, so the
        // lookups find the layout's views.
        Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
        GridView gridView = (GridView) window.findViewById(R.id.gv_share);
        mShareAdapter = new ShareAdapter(mContext, ShareDateProvider.getShareApps(mShareType));
        gridView.setAdapter(mShareAdapter);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareFriendDialog.dismiss();
            }
        });
        gridView.setOnItemClickListener(new ShareGridOnItemClickListener());
        shareDialog.show();
    }

    private class ShareGridOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A row without a tag is only logged and nothing is shared.
            if (view.getTag() == null) {
                Log.e(TAG, "view.getTag() == null");
            } else {
                ShareAdapter.ViewHolder holder = (ShareAdapter.ViewHolder) view.getTag();
                ShareApp shareApp = holder.getShareApp();

                // 分享类型。100：即时通讯好友分享，200：即时通讯朋友圈分享，300：腾讯QQ分享，400,腾讯QQ空间分享，500：微信好友分享，600：微信朋友圈分享，700：新浪微博分享，800：短信分享，900：邮件分享，
                switch (shareApp.getId()) {
                    case 100:
                        mShareSdk.shareByEasyChatFriends();
                        break;
                    case 200:
                        mShareSdk.shareByEasyChatFriendsCircle();
                        break;
                    case 300:
                        mShareSdk.shareByTencentQQ();
                        break;
                    case 400:
                        mShareSdk.shareByTencentQzone();
                        break;
                    case 500:
                        mShareSdk.shareByWeChatFriends();
                        break;
                    case 600:
                        mShareSdk.shareByWeChatFriendsCircle();
                        break;
                    case 700:
                        mShareSdk.shareBySinaWeiBo();
                        break;
                    case 800:
                        mShareSdk.shareBySms();
                        break;
                    case 900:
                        mShareSdk.shareByEmail();
                        break;
                }
            }
        }
    }

    /**
     * 是否显示分享dialog
     *
     * @return 分享dialog是否正在显示
     */
    public static boolean isShowing() {
        boolean flag = false;
        if (shareDialog != null) {
            flag = shareDialog.isShowing();
        }
        return flag;
    }

    public static void dismiss() {
        // Only a showing dialog is dismissed and cleared; a dialog that is no longer showing keeps
        // its reference, and isShowing reports false for it.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
            shareDialog = null;
        }
    }

}
