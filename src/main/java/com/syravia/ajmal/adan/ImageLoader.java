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
        // getDrawable(int) because the theme-taking form needs API 21 and the app starts at 14.
        imageView.setImageDrawable(resources.getDrawable(resId));
    }
}
