/*
 * Shares by SMS or MMS through Android Intents rather than an SDK. setShareParams copies the
 * title, text and image fields out of a Bundle, and the base class then picks a share method by
 * share_type. Text goes to the system SMS composer through ACTION_SENDTO. Both image shares send
 * an ACTION_SEND Intent aimed at the com.android.mms compose screen, with the image as a stream.
 * Empty text or a failed image share shows a short toast.
 */
package com.vc.managephone.sharefriend.shareUtil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.vc.managephone.sharefriend.utils.FileUtil;

public class SmsShareUtil extends ShareUtil{
    private static final String TAG = SmsShareUtil.class.getSimpleName();

    private static SmsShareUtil mUtil;
    /**
     * Fetched once in the constructor and used to turn the image path into a File for the MMS
     * stream.
     */
    private FileUtil mFileUtil;
    private Context mContext;
    private Bundle mParams;
    /**
     * Rebuilt by each share call, so it holds only the last Intent sent.
     */
    private Intent mIntent;

    private String mTitle;
    private String mText;

    private String mImageUrl;
    private String mImagePath;

    /**
     * Lazy singleton with no locking. A call with another Context makes a new instance for it.
     */
    public static SmsShareUtil getInstance(Context context) {
        if (null == mUtil || mUtil.mContext != context) {
            mUtil = new SmsShareUtil(context);
        }
        return mUtil;
    }

    private SmsShareUtil(Context context) {
        mContext = context;
        mFileUtil = FileUtil.getInstance();
    }

    @Override
    public ShareUtil setShareParams(Bundle params) {
        mParams = params;
        mTitle = mParams.getString("share_title");
        mText = mParams.getString("share_text");
        mImageUrl = mParams.getString("share_image_url");
        mImagePath = mParams.getString("share_image_path");

        if (null == mUtil) {
            Log.e(TAG, "Dear developer, you are so cute, you should call #getInstance() first to initlize the instance.");
        }
        return mUtil;
    }

    @Override
    public Bundle getShareParams() {
        return mParams;
    }

    // 纯文本短信分享
    @Override
    public void shareText() {
        // Null or empty text shows the failure toast and starts nothing.
        if (!TextUtils.isEmpty(mText)) {
            mIntent = new Intent(Intent.ACTION_SENDTO);
            // "smsto:" with no number leaves the recipient for the user to pick in the composer.
            mIntent.setData(Uri.parse("smsto:"));
            // NEW_TASK lets startActivity work when mContext is not an Activity, such as an
            // application Context.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.putExtra("sms_body", mText);
            mContext.startActivity(mIntent);
        } else {
            Toast.makeText(mContext, "分享失败.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void shareImage() {
        try {
            mIntent = new Intent(Intent.ACTION_SEND);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setType("image/*");
            mIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mFileUtil.CreateFile(mImagePath)));
            mIntent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
            mIntent.putExtra(Intent.EXTRA_TEXT, mText);
            // This targets the stock MMS composer by class name. If that app is missing,
            // startActivity throws, and the catch tells the user that the share failed.
            mIntent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
            mContext.startActivity(mIntent);
        } catch (Exception e) {
            Toast.makeText(mContext, "分享失败.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void shareImageAndText() {
        try {
            mIntent = new Intent(Intent.ACTION_SEND);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setType("image/*");
            // Builds the same Intent as shareImage, with the title and text carried as extras.
            mIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mFileUtil.CreateFile(mImagePath)));
            mIntent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
            mIntent.putExtra(Intent.EXTRA_TEXT, mText);
            mIntent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
            mContext.startActivity(mIntent);
        } catch (Exception e) {
            Toast.makeText(mContext, "分享失败.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void shareMusic() {

    }

    @Override
    public void shareVideo() {

    }
}
