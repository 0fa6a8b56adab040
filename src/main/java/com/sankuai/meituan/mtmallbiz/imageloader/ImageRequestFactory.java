/*
 * Factory for image requests of the loader's b.b_2 type. The request it returns keeps its own
 * listener slot in front of the loader and attaches a one-shot pre-draw listener before loading
 * into an ImageView.
 */
package com.sankuai.meituan.mtmallbiz.imageloader;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.sankuai.meituan.mtimageloader.a.b;

public class ImageRequestFactory {
    public static b.b_2 create() {
        return new PreDrawImageRequest();
    }

    static class PreDrawImageRequest extends b.b_2 {
        private b.d delegate;
        /**
         * Registered with the base class once, in the constructor. It forwards both callbacks to
         * whatever delegate is set later, and drops them while no delegate is set or the delegate
         * is itself.
         */
        private final b.d proxyListener = new b.d() {
            @Override
            public void a() {
                if (delegate != null && delegate != this) {
                    delegate.a();
                }
            }

            @Override
            public void a(int width, Exception exception) {
                if (delegate != null && delegate != this) {
                    delegate.a(width, exception);
                }
            }
        };

        public PreDrawImageRequest() {
            super.a(proxyListener);
        }

        @Override
        public b.b_2 a(final String imageUrl) {
            return super.a(imageUrl);
        }

        @Override
        public b.b_2 a(b.d listener) {
            // Stores the listener instead of passing it to the base, so the base keeps
            // proxyListener and each later call just replaces the delegate.
            this.delegate = listener;
            return this;
        }

        @Override
        public void a(final ImageView imageView) {
            imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                // After its first pass, the listener removes itself if the observer is still
                // alive, and drawn turns later calls into no-ops if removal did not happen. It
                // always returns true, so drawing is never held back.
                boolean drawn = false;

                @Override
                public boolean onPreDraw() {
                    if (drawn) {
                        return true;
                    }
                    if (imageView.getViewTreeObserver().isAlive()) {
                        imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    drawn = true;
                    return true;
                }
            });
            super.a(imageView);
        }

    }

}
