/*
 * Immutable share target: a numeric id set by ShareDateProvider, plus the drawable and string
 * resource ids that ShareAdapter shows as icon and name.
 */
package com.vc.managephone.sharefriend;

/**
 * 分享目标：编号（100..900，见 ShareFriendDialog 的分享类型），图标和名称
 */
public class ShareApp {
    private int mId;
    private int mIconResId;
    private int mNameResId;

    public ShareApp(int id, int iconResId, int nameResId) {
        mId = id;
        mIconResId = iconResId;
        mNameResId = nameResId;
    }

    public int getId() {
        return mId;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public int getNameResId() {
        return mNameResId;
    }
}
