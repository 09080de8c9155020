/*
 * Sends a share to QQ through the Tencent open SDK. setShareParams copies the share fields out of
 * a Bundle. The base class's share() or shareToFriendCircle() then picks one share method by
 * share_type, and each method builds a QQShare Bundle and passes it to doShareToQQ. That method
 * makes the SDK call on its own thread with a Looper and shows a toast for the result. The Tencent
 * object is static and shared by every instance, while each instance holds its own Context and
 * QQShare.
 */
package com.vc.managephone.sharefriend.shareUtil;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQShareUtil extends ShareUtil {
    private static final String TAG = QQShareUtil.class.getSimpleName();

    /**
     * The instance that getInstance hands out; setShareParams also returns it.
     */
    private static QQShareUtil mUtil;

    private Context mContext;
    /**
     * Static, so it is made once, with the first Context that reaches the constructor, and later
     * instances reuse its token.
     */
    private static Tencent mTencent;
    private QQShare mQQShare;
    private Bundle mParams;

    /**
     * A copy of share_type kept in this class, because the base class's field is private; the
     * cancel callback checks it.
     */
    private int mShareType;

    private String mTitle;
    private String mText;

    private String mImageUrl;
    private String mImagePath;
    private String mWebUrl;
    private String mMusicUrl;

    /**
     * Lazy singleton with no locking. A call with another Context makes a new instance for it, so a
     * share starts from the screen that is open now.
     */
    public static QQShareUtil getInstance(Context context) {
        if (null == mUtil || mUtil.mContext != context) {
            mUtil = new QQShareUtil(context);
        }
        return mUtil;
    }

    private QQShareUtil(Context context) {
        mContext = context;
        // Skipping creation when one already exists keeps every instance on the same Tencent
        // session.
        if (null == mTencent) {
            mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", mContext);
        }
        // A new QQShare is built for each instance so that it is bound to that instance's Context.
        mQQShare = new QQShare(mContext, mTencent.getQQToken());
    }

    @Override
    public ShareUtil setShareParams(Bundle params) {
        mParams = params;
        // getInt returns 0 when the key is absent, and the base class treats 0 as a text share.
        mShareType = mParams.getInt("share_type");
        mTitle = mParams.getString("share_title");
        mText = mParams.getString("share_text");
        mImageUrl = mParams.getString("share_image_url");
        mImagePath = mParams.getString("share_image_path");
        mWebUrl = mParams.getString("share_web_url");
        // The key is read with this exact spelling, so callers must write it the same way.
        mMusicUrl = mParams.getString("share_muisc_url");

        if (null == mUtil) {
            Log.e(TAG, "Dear developer, you are so cute, you shold call #getInstance() first to initlize the instance.");
        }
        // Returns the static instance, which is this object unless a later getInstance call with
        // another Context has replaced it.
        return mUtil;
    }

    @Override
    public Bundle getShareParams() {
        return mParams;
    }

    // 纯文本分享
    @Override
    public void shareText() {
        Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TITLE, mTitle);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, mText);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mWebUrl);
        // The two branches differ only in the "cflag" value: 1 on the friend-circle path and 0 on
        // a direct share.
        if(isShareFriendCircle()){ //分享到空间
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, 1);
            params.putInt("cflag", 1);
        }else{//分享到QQ
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, 1);
            params.putInt("cflag", 0);
        }
        doShareToQQ(params);
    }

    // 分享一张本地图片
    @Override
    public void shareImage() {
        Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TITLE, mTitle);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, mImagePath);
        if(isShareFriendCircle()){ //分享到空间
            params.putInt("cflag", 1);
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, 5);
        }else{//分享到QQ
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, 5);
            params.putInt("cflag", 0);
        }
        doShareToQQ(params);
    }

    // 分享一张本地图片和文本
    @Override
    public void shareImageAndText() {
        Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TITLE, mTitle);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, mText);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, mImagePath);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mWebUrl);
        if(isShareFriendCircle()){ //分享到空间
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, 1);
            params.putInt("cflag", 1);
        }else{//分享到QQ
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, 1);
            params.putInt("cflag", 0);
        }
        doShareToQQ(params);
    }

    @Override
    public void shareMusic() {
        Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TITLE, mTitle);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, mText);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, mImagePath);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,mWebUrl);
        params.putString(QQShare.SHARE_TO_QQ_AUDIO_URL, mMusicUrl);
        if(isShareFriendCircle()){ //分享到空间
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, 2);
            params.putInt("cflag", 1);
        }else{//分享到QQ
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, 2);
            params.putInt("cflag", 0);
        }
        doShareToQQ(params);
    }

    @Override
    @Deprecated
    public void shareVideo() {
        Log.e(TAG, "Current Open QQ SDK is not support share video");
    }

    private void doShareToQQ(final Bundle params) {
        // The SDK call needs an Activity, so mContext must be one; any other Context throws
        // ClassCastException here.
        final Activity activity = (Activity) mContext;
        // 在带 Looper 的子线程中发起 QQ 分享
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare gives this worker thread a message queue, so that a Toast made on
                // this thread has a Looper to post to.
                Looper.prepare();
                // Captured so that each callback can stop this thread's loop.
                final Looper looper = Looper.myLooper();
                mQQShare.shareToQQ(activity, params, new IUiListener() {
                    @Override
                    public void onCancel() {
                        // share_type 1 is the image share in the base class's switch, so
                        // cancelling an image share shows no toast.
                        if (mShareType != 1) {
                            Toast.makeText(mContext, "取消分享.", Toast.LENGTH_SHORT).show();
                        }
                        // quitSafely lets messages that are already due, such as a toast just
                        // posted, run before loop() returns and the thread ends.
                        looper.quitSafely();
                    }

                    @Override
                    public void onComplete(Object response) {
                        Log.i(TAG, response.toString());
                        Toast.makeText(mContext, "分享成功.", Toast.LENGTH_SHORT).show();
                        looper.quitSafely();
                    }

                    @Override
                    public void onError(UiError e) {
                        Log.e(TAG, e.toString());
                        String strErrorMsg = "分享失败.";
                        // The SDK's errorMessage replaces the default text whenever it is present.
                        if (null != e && null != e.errorMessage) {
                            strErrorMsg = e.errorMessage;
                        }
                        Toast.makeText(mContext, strErrorMsg, Toast.LENGTH_SHORT).show();
                        looper.quitSafely();
                    }
                });
                // Blocks here, running queued messages, until one of the three callbacks calls
                // quitSafely.
                Looper.loop();
            }
        }).start();
    }
}
