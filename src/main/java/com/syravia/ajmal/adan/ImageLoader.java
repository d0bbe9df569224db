package com.syravia.ajmal.adan;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Puts a drawable resource into an image view.
 */
final class ImageLoader
{

    static void loadImage(ImageView imageView, Resources resources, int resId)
    {
        // getDrawable(int): callers hand Resources without a theme, and these images need none.
        imageView.setImageDrawable(resources.getDrawable(resId));
    }
}
