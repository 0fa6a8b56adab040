/*
 * Glide bitmap transformation that center-crops the source to the requested size and then paints
 * it through a clamped bitmap shader as an anti-aliased rounded rectangle. The target is a
 * same-size ARGB_8888 canvas, so pixels outside the corners stay transparent. The radius is
 * appended to the cache id, so each radius gets its own cache entries.
 */
package com.meituan.epassport.manage.utils.imageloader.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Center-crops the bitmap and then draws it with rounded corners.
 */
public class RoundCornerTransform extends BitmapTransformation {

    /**
     * Corner radius in canvas pixels, used for both the x and y radius. The constructor stores its
     * argument as given.
     */
    private int radius = 0;

    public RoundCornerTransform(Context context, int cornerRadiusInDp) {
        super(context);
        radius = cornerRadiusInDp;
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            // A null crop result is passed straight through rather than drawn.
            return null;
        }
        // Prefers a pooled bitmap of the same size and falls back to a new allocation when the
        // pool has none.
        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        Bitmap centerRoundBitmap = TransformationUtils.centerCrop(null, source, outWidth, outHeight);
        return roundBitmap(pool, centerRoundBitmap);
    }

    @Override
    public String getId() {
        // For example, radius 8 gives an id ending in ".8", which keeps it distinct from radius 4.
        return "com.bumptech.glide.load.resource.bitmap.CenterCropRoundCornerTransform." + radius;
    }
}
