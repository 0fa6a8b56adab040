/*
 * Pairs an avatar and a name. The constructor takes the avatar first, but toString prints the name
 * first, and both fields stay public and mutable.
 */
package com.sankuai.meituan.mtmallbiz.im.bean;

import android.support.annotation.Keep;

@Keep
public class AvatarAndName {
    public AvatarAndName(String avatar, String name) {
        this.name = name;
        this.avatar = avatar;
    }

    public String name;
    public String avatar;

    @Override
    public String toString() {
        return "AvatarAndName{" +
                "name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
