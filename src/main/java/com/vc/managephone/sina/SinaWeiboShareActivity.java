/*
 * Shares the content passed as Intent extras to Sina Weibo through the Weibo client. onCreate
 * starts initWeiBoSDK, which creates the share API. If the client is missing, it registers a
 * download listener. Otherwise checkWeiBoVersion runs the environment and API checks and then
 * calls checkAuthStatus. A stored valid token goes straight to doShare. If not, doAuth starts SSO,
 * whose result returns through onActivityResult, the SsoHandler and AuthListener to
 * saveAuthStatus. saveAuthStatus stores the token and shares. The client's reply comes back
 * through onNewIntent to onResponse, which shows the outcome and finishes. Most failure and cancel
 * paths end in finishWithLog.
 */
package com.vc.managephone.sina;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.vc.managephone.sharefriend.shareUtil.SinaWeiBoShareUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 新浪微博的分享界面.
 *
 */
public class SinaWeiboShareActivity extends Activity implements IWeiboHandler.Response {
    private static final String TAG = SinaWeiboShareActivity.class.getSimpleName();
    private Activity mActivity;
    // sina weibo share
    /** 微博微博分享接口实例 */
    public static IWeiboShareAPI mWeiboShareAPI;
    /** 微博授权*/
    private WeiboAuth mWeiboAuth;
    /** 授权认证所需要的信息*/
    private Oauth2AccessToken mAccessToken;
    /** 授权认证*/
    private SsoHandler mSsoHandler;
    /**
     * All extras of the starting Intent; doShare passes them unchanged to SinaWeiBoShareUtil as
     * the share content.
     */
    private Bundle mParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mActivity = this;
        Intent intent = getIntent();
        // Without extras the SDK is never initialized and the activity closes at once.
        if (intent != null && intent.getExtras() != null) {
            mParams = intent.getExtras();
            // 获取新浪微博的实例
            initWeiBoSDK();
        } else {
            Toast.makeText(mActivity, "分享参数为空.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Passing this activity as the IWeiboHandler.Response routes the client's reply into
        // onResponse.
        super.onNewIntent(intent);
        // 接收微客户端博请求的数据。当微博客户端唤起当前应用并进行分享时，该方法被调用。
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    /**
     * 初始化新浪微博SDK.
     */
    private void initWeiBoSDK() {
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // With no API object nothing else can run, so the activity finishes before the install
        // check.
        if (mWeiboShareAPI == null) {
            Toast.makeText(mActivity, "应用授权错误.", Toast.LENGTH_SHORT).show();
            finishWithLog();
            return;
        }
        // 是否安装了微博客户端
        if (!mWeiboShareAPI.isWeiboAppInstalled()) {
            // The listener handles only the cancel case, which finishes the activity; no share is
            // attempted on this path.
            showInstallSinaWeiBoDialog();
        } else { // 安装了微博客户端
            // checkWeiBoVersion declares Exception, and any exception thrown there ends in a
            // failure toast and finish.
            try {
                checkWeiBoVersion();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mActivity, "分享失败.", Toast.LENGTH_SHORT).show();
                finishWithLog();
            }
        }
    }

    /**
     * 弹出对话框，提示下载微博客户端.
     */

    private void showInstallSinaWeiBoDialog() {
        mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
            @Override
            public void onCancel() {
                Toast.makeText(SinaWeiboShareActivity.this, "取消下载.", Toast.LENGTH_SHORT).show();
                finishWithLog();
            }
        });
        mWeiboShareAPI.registerApp();
    }

    /**
     * 检测微博版本.
     *
     * @throws Exception Exception
     */
    private void checkWeiBoVersion() throws Exception {
        // 检查微博的运行环境
        if (mWeiboShareAPI.checkEnvironment(true)) {
            // If checkEnvironment(true) returns false, nothing further runs here and the activity
            // is not finished.
            if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
                checkAuthStatus();
            } else {
                Toast.makeText(mActivity, "您的新浪微博版本太低，请升级到最新版.", Toast.LENGTH_SHORT).show();
                finishWithLog();
            }
        }
    }

    /**
     * 获取该用户的授权信息.
     */
    private void checkAuthStatus() {
        // A token saved by an earlier saveAuthStatus lets the user skip authorization; its
        // validity decides between sharing and authorizing.
        mAccessToken = AccessTokenKeeper.readAccessToken(mActivity);
        if (mAccessToken.isSessionValid()) {
            showTokenLog(true);
            doShare();
        } else {
            showTokenLog(false);
            doAuth();
        }
    }

    private void saveAuthStatus(Bundle values) {
        // values is the Bundle delivered by AuthListener.onComplete after SSO.
        mAccessToken = Oauth2AccessToken.parseAccessToken(values);
        if (mAccessToken.isSessionValid()) {
            showTokenLog(false);
            // The token is saved so that the next checkAuthStatus can go straight to doShare.
            AccessTokenKeeper.writeAccessToken(mActivity, mAccessToken);
            Toast.makeText(mActivity, "授权成功.", Toast.LENGTH_SHORT).show();
            doShare();
        } else {
            String code = values.getString("code");
            String message = "授权失败.";
            // The message includes the returned code only when it is non-empty.
            if (!TextUtils.isEmpty(code)) {
                message += "\nObtained the code: " + code;
            }
            Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
            finishWithLog();
        }
    }

    /**
     * 新浪微博授权认证.
     */
    private void doAuth() {
        // 当前应用没有被授权
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.share-redirect.example/",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // mSsoHandler becomes non-null only here, and that lets onActivityResult forward results
        // to it.
        mSsoHandler = new SsoHandler(this, mWeiboAuth);
        mSsoHandler.authorize(new AuthListener(mActivity));
    }

    /**
     * @param reUseToken
     *            是否重用Token
     */
    @SuppressLint ("SimpleDateFormat")
    private void showTokenLog(boolean reUseToken) {
        // 显示Token的有效期
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // getExpiresTime is treated as epoch milliseconds for the Date shown in the log.
        String expiresDate = dateFormat.format(new Date(mAccessToken.getExpiresTime()));
        String oldOrNew = null;
        if (reUseToken) {
            oldOrNew = "Token is still available.";
        } else {
            oldOrNew = "Token is not available anymore.";
        }

        Log.i(TAG, oldOrNew);
        Log.i(TAG, "#Available time: " + expiresDate);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive before doAuth has run are not forwarded; once forwarded, the SDK
        // reports to AuthListener.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 微博认证授权回调类。
     */
    public class AuthListener implements WeiboAuthListener {
        Context mContext;
        public AuthListener(Context context) {
            mContext = context;
        }
        @Override
        public void onComplete(Bundle values) {
            // A completed authorization continues into saveAuthStatus, which either shares or
            // finishes.
            saveAuthStatus(values);
        }

        @Override
        public void onCancel() {
            Toast.makeText(mContext, "取消授权.", Toast.LENGTH_LONG).show();
            finishWithLog();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // The exception is dropped with no toast or log of its own; only the exit message is
            // logged.
            finishWithLog();
        }
    }

    private void finishWithLog() {
        Log.i(TAG, "exit from " + TAG);
        finish();
    }

    /**
     * 新浪微博的分享.
     */
    private void doShare() {
        // 注册到新浪微博
        mWeiboShareAPI.registerApp();
        // 判断版本
        if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351) {
            Log.i(TAG, "可以正常分享,高版本.");
            // The client's result of this share comes back through onNewIntent and onResponse, not
            // through a return value.
            SinaWeiBoShareUtil.getInstance(this).setShareParams(mParams).share();
        } else {
            Toast.makeText(mActivity, "您的微博版本太低，无法分享.", Toast.LENGTH_SHORT).show();
            finishWithLog();
        }
    }

    /**
     * 新浪微博的回调.
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        // 0：成功，1：取消，2：失败
        switch (baseResp.errCode) {
            // Only codes 0, 1 and 2 show a toast; any other code skips straight to finishing.
            case 0:
                Toast.makeText(mActivity, "分享成功", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(mActivity, "取消分享", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(mActivity, "分享失敗.Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
                break;
        }
        // The activity finishes after every response, whatever its code.
        finishWithLog();
    }

}
