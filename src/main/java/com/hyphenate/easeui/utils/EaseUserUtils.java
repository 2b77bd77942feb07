package com.hyphenate.easeui.utils;

import android.widget.ImageView;

import com.example.nb.myapplication.R;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

/**
 * Name and avatar of chat users for the EaseUI lists.
 */
public class EaseUserUtils {

    /** The user the app's profile provider knows by this chat id, or null. */
    public static EaseUser getUserInfo(String username) {
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        return provider == null ? null : provider.getUser(username);
    }

    /** Loads the avatar (an OSS object name) into imageView; the default head when there is none. */
    public static void setAvatar(String avatar, ImageView imageView) {
        if (avatar == null || "".equals(avatar)) {
            imageView.setImageResource(R.drawable.touxiang);
        } else {
            ImageLoader.getInstance().loadImage(R.drawable.touxiang, R.drawable.touxiang, avatar, imageView, true);
        }
    }
}
