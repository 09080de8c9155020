/*
 * Base class for the share tools. It records whether a share goes to a friend or to the friend
 * circle, then maps a numeric share type to one of five abstract share methods. Subclasses supply
 * the parameter Bundle, so setShareParams must be called before share() or shareToFriendCircle().
 */
package com.vc.managephone.sharefriend.shareUtil;

import android.os.Bundle;
import android.util.Log;

public abstract class ShareUtil {
    private static final String TAG = ShareUtil.class.getSimpleName();

    private int mShareType;
    /**
     * 用于标注，分享时是分享到朋友圈/空间，还是给好友
     */
    private boolean mIsShareFriendCircle;

    public abstract ShareUtil setShareParams(Bundle params);
    public abstract Bundle getShareParams();

    public abstract void shareText();
    public abstract void shareImage();
    public abstract void shareImageAndText();
    public abstract void shareMusic();
    public abstract void shareVideo();


    /**
     * 根据情况分享到朋友
     */
    public void share() {
        // The flag is set before dispatch because the subclass methods read it through
        // isShareFriendCircle.
        mIsShareFriendCircle = false;//分享到朋友
        doShare();
    }

    /**
     * 根据情况分享到朋友圈或空间
     */
    public void shareToFriendCircle(){
        mIsShareFriendCircle = true;//分享到朋友圈/空间
        doShare();
    }

    /**
     * 进行分享
     */
    private void doShare(){
        // Example: share_type 3 calls shareMusic, and a Bundle with no share_type key yields 0, a
        // text share. A null Bundle throws here.
        mShareType = getShareParams().getInt("share_type");

        switch (mShareType) {
            case 0:
                shareText();
                break;
            case 1:
                shareImage();
                break;
            case 2:
                shareImageAndText();
                break;
            case 3:
                shareMusic();
                break;
            case 4:
                shareVideo();
                break;
            default:
                Log.e(TAG, "unsupport type.");
                break;
        }

    }

    protected boolean isShareFriendCircle(){
        return mIsShareFriendCircle;
    }

}
