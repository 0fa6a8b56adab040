/*
 * Loads local media from MediaStore as images, videos, or both, with the newest modified first.
 * The constructor reads three flags from the Bundle and sets the projection, URI, selection and
 * sort order from them. Querying the cursor is left to CursorLoader.
 */
package com.sankuai.titans.widget.media.utils;

import android.content.Context;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

public class PhotoDirectoryLoader extends CursorLoader {
    // 需要加载的图片字段
    final String[] imageProjection = {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns.SIZE, // 文件大小
            MediaStore.Images.ImageColumns.MIME_TYPE
    };
    /**
     * Holds the same columns as the image projection plus DURATION, and is also used for the mixed
     * image and video query.
     */
    final String[] videoProjection = {
            MediaStore.Video.VideoColumns._ID,
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.BUCKET_ID,
            MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Video.VideoColumns.DATE_ADDED,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.Video.VideoColumns.SIZE, // 文件大小
            MediaStore.Video.VideoColumns.MIME_TYPE
    };

    public PhotoDirectoryLoader(Context context, Bundle extra) {
        super(context);
        // Missing keys default to false, so an empty Bundle gives images only, with GIFs left out.
        boolean showGif = extra.getBoolean("SHOW_GIF", false); // 是否显示GIF图片
        boolean showAll = extra.getBoolean("SHOW_ALL", false); // 是否显示图片,视频
        boolean showVideo = extra.getBoolean("SHOW_VIDEO_ONLY", false); // 是否只显示视频

        // 排序
        String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " DESC,"
                + MediaStore.Images.Media.DISPLAY_NAME + " DESC,"
                + MediaStore.Images.Media._ID + " DESC";

        // SHOW_ALL is checked first, so it wins even when SHOW_VIDEO_ONLY is also set.
        if (showAll) {
            setProjection(videoProjection);
            // The Files URI covers every media type, so the MEDIA_TYPE condition below limits rows
            // to images and videos.
            setUri(MediaStore.Files.getContentUri("external"));
            setSortOrder(orderBy);
            StringBuffer condition = new StringBuffer();
            // 图片和视频
            condition.append(MediaStore.Files.FileColumns.MEDIA_TYPE + " in (" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + ","
                    + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")");

            // gif图
            if (!showGif) { // 去掉GIF
                // For example, with SHOW_GIF false the selection becomes media_type in (1,3) AND
                // mime_type!='image/gif'.
                condition.append(" AND "
                        + MediaStore.Images.Media.MIME_TYPE + "!=" + "'image/gif'");
            }
            setSelection(condition.toString());
        } else if (showVideo) {
            // This branch sets no selection, so SHOW_GIF has no effect for video only.
            setProjection(videoProjection);
            setUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            setSortOrder(orderBy);
        } else {
            setProjection(imageProjection);
            setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            setSortOrder(orderBy);

            StringBuffer condition = new StringBuffer();
            if (!showGif) { // 去掉GIF
                condition.append(MediaStore.Images.Media.MIME_TYPE + "!=" + "'image/gif'");
            }
            // When GIFs are shown, the buffer stays empty and an empty selection is set.
            setSelection(condition.toString());
        }
    }
}
