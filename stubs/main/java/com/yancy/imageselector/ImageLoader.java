/*
 * Stand-in for com.yancy.imageselector (the image picker library, which is not served): the image loader the
 * picker shows its thumbnails with. The app gives it one (utils.GlideLoader).
 */
package com.yancy.imageselector;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
