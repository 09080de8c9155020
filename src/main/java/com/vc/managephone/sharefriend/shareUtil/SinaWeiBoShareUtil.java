/*
 * Shares to Sina Weibo. setShareParams copies the share fields out of a Bundle, and the base class
 * picks a share method by share_type. Each method wraps the fields in a Weibo SDK object inside a
 * WeiboMultiMessage, which doWeiBoShare sends. Sending goes through the static mWeiboShareAPI of
 * SinaWeiboShareActivity, so that must be set up before any share. Every share except text first
 * checks that the local image file exists; if it does not, the current Activity is finished and
 * nothing is sent.
 */
package com.vc.managephone.sharefriend.shareUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.vc.managephone.sharefriend.utils.FileUtil;
import com.vc.managephone.sina.SinaWeiboShareActivity;

import java.io.File;

/**
 * 微博分享工具
 */
public class SinaWeiBoShareUtil extends ShareUtil{
    private static final String TAG = SinaWeiBoShareUtil.class.getSimpleName();

    /**
     * A single instance is kept, and getInstance only swaps its Context.
     */
    private static SinaWeiBoShareUtil mUtil;
    private FileUtil mFileUtil;
    /**
     * Must be an Activity whenever an image file may be missing, because finishWithLog casts it.
     */
    private Context mContext;
    private Bundle mParams;

    private String mTitle;
    private String mText;

    private String mImageUrl;
    private String mImagePath;
    private String mWebUrl;
    private String mMusicUrl;
    private String mVideoUrl;

    /**
     * Lazy singleton with no locking. Each call keeps the latest Context, so that a share whose image
     * file is missing finishes the share screen that is open now.
     */
    public static SinaWeiBoShareUtil getInstance(Context context) {
        if (null == mUtil) {
            mUtil = new SinaWeiBoShareUtil(context);
        }
        mUtil.mContext = context;
        return mUtil;
    }

    /**
     * Public, so an instance built here is not the one getInstance returns, and setShareParams on
     * it still returns the static one.
     */
    public SinaWeiBoShareUtil(Context context) {
        mContext = context;

    }

    @Override
    public ShareUtil setShareParams(Bundle params) {
        mParams = params;
        mTitle = mParams.getString("share_title");
        mText = mParams.getString("share_text");
        mImageUrl = mParams.getString("share_image_url");
        mImagePath = mParams.getString("share_image_path");
        mWebUrl = mParams.getString("share_web_url");
        mMusicUrl = mParams.getString("share_muisc_url");
        // Used only by shareVideo, as both the normal and the HD data URL.
        mVideoUrl = mParams.getString("share_video_url");
        if (null == mUtil) {
            Log.e(TAG, "Dear developer, you are so cute, you shold call #getInstance() first to initlize the instance.");
        }
        // Returns the static instance, which is null if getInstance was never called; the log
        // above marks that case.
        return mUtil;
    }

    @Override
    public Bundle getShareParams() {
        return mParams;
    }

    // 分享纯文本
    @Override
    public void shareText() {
        TextObject textObject = new TextObject();
        // Only the body text is sent; the title and URLs play no part in a text share.
        textObject.text = mText;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = textObject;
        doWeiBoShare(weiboMessage);
    }

    // 只支持分享一张本地图片
    @Override
    public void shareImage() {
        // mImagePath must be set, because new File(null) throws NullPointerException before the
        // existence check.
        File file=new File(mImagePath);
        if (!file.exists()) {
            Log.e(TAG, "file is not exist");
            finishWithLog();
        } else {
            ImageObject imageObject = new ImageObject();
            Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
            imageObject.setImageObject(bitmap);
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.imageObject = imageObject;
            doWeiBoShare(weiboMessage);
        }
    }

    // 只支持分享一张本地图片+文本
    @Override
    public void shareImageAndText() {
        File file=new File(mImagePath);
        if (!file.exists()) {
            Log.e(TAG, "file is not exist");
            finishWithLog();
        } else {
            // The image goes in as the thumbnail of a web page card whose actionUrl is
            // share_web_url, not as a standalone ImageObject.
            WebpageObject mediaObject = new WebpageObject();
            // A fresh GUID for each message gives every shared object its own identify value.
            mediaObject.identify = Utility.generateGUID();
            mediaObject.title = mTitle;
            mediaObject.description = mText;
            Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
            mediaObject.setThumbImage(bitmap);
            mediaObject.actionUrl = mWebUrl;
            mediaObject.defaultText = mText;

            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.mediaObject = mediaObject;
            doWeiBoShare(weiboMessage);
        }
    }

    // 分享音频和文本
    @Override
    public void shareMusic() {
        // The check covers only the thumbnail image file; mMusicUrl is passed on unchecked.
        File file=new File(mImagePath);
        if (!file.exists()) {
            Log.e(TAG, "file is not exist");
            finishWithLog();
        } else {
            MusicObject musicObject = new MusicObject();
            musicObject.identify = Utility.generateGUID();
            musicObject.title = mTitle;
            musicObject.description = mText;
            Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
            musicObject.setThumbImage(bitmap);
            musicObject.actionUrl = mWebUrl;
            // The same URL fills both the normal and the HD data fields.
            musicObject.dataUrl = mMusicUrl;
            musicObject.dataHdUrl = mMusicUrl;
            musicObject.duration = 10;
            musicObject.defaultText = mText;

            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.mediaObject = musicObject;
            doWeiBoShare(weiboMessage);
        }
    }

    // 分享视频和文本
    @Override
    public void shareVideo() {
        File file=new File(mImagePath);
        if (!file.exists()) {
            Log.e(TAG, "file is not exist");
            finishWithLog();
        } else {
            VideoObject videoObject = new VideoObject();
            videoObject.identify = Utility.generateGUID();
            videoObject.title = mTitle;
            videoObject.description = mText;
            Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
            videoObject.setThumbImage(bitmap);
            videoObject.actionUrl = mWebUrl;
            videoObject.dataUrl = mVideoUrl;
            videoObject.dataHdUrl = mVideoUrl;
            videoObject.duration = 10;
            videoObject.defaultText = mText;

            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.mediaObject = videoObject;
            doWeiBoShare(weiboMessage);
        }
    }

    /**
     * 真正进行分享
     */
    public void doWeiBoShare(WeiboMultiMessage weiboMessage){
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the transaction id, so two requests made in
        // the same millisecond share one.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // This reads a static field of another class, and a null there makes the call throw.
        SinaWeiboShareActivity.mWeiboShareAPI.sendRequest(request);
    }

    /**
     * Ends the share screen without sending anything; it is called only when the image file is
     * missing.
     */
    private void finishWithLog(){
        Log.i(TAG, "exit from "+TAG);
        ((Activity)mContext).finish();
    }
}
