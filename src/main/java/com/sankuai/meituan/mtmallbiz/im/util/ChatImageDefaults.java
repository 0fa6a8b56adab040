/*
 * Returns an image load config from the shared factory with the chat placeholder set, which both
 * card renderers use.
 */
package com.sankuai.meituan.mtmallbiz.im.util;

import com.sankuai.meituan.mtimageloader.loader.config.ImageLoadConfig;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.imageloader.ImageRequestFactory;

public class ChatImageDefaults {

    public static ImageLoadConfig defaultImageHolder() {
        return ImageRequestFactory.create().placeholder(R.mipmap.mtm_ic_im_image_holder);
    }
}
