/*
 * Stand-in for com.yancy.imageselector (the image picker library, which is not served): opens the picker. The
 * picker answers with its own request code, 1002 (MoreFragment checks that one), and the chosen paths in
 * "select_result".
 */
package com.yancy.imageselector;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class ImageSelector {
    private static final int IMAGE_REQUEST_CODE = 1002;

    static ImageConfig config;

    public static void open(Fragment fragment, ImageConfig config) {
        ImageSelector.config = config;
        fragment.startActivityForResult(new Intent(fragment.getActivity(), ImageSelectorActivity.class), IMAGE_REQUEST_CODE);
    }
}
