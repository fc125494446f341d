/*
 * Stand-in for com.yancy.imageselector (the image picker library, which is not served): the picker's settings,
 * with the Builder members MoreFragment calls. The picker shows the loader's thumbnails under the given colours.
 * It picks one image; the stand-in offers no camera, crop, multiple choice or preselected paths, so those settings
 * are taken and not kept.
 */
package com.yancy.imageselector;

import java.util.ArrayList;

public class ImageConfig {
    final ImageLoader loader;
    int steepToolBarColor, titleBgColor, titleTextColor;

    private ImageConfig(ImageLoader loader) {
        this.loader = loader;
    }

    public static class Builder {
        private final ImageConfig config;

        public Builder(ImageLoader loader) {
            config = new ImageConfig(loader);
        }

        public Builder steepToolBarColor(int color) {
            config.steepToolBarColor = color;
            return this;
        }

        public Builder titleBgColor(int color) {
            config.titleBgColor = color;
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            return this;
        }

        public Builder titleTextColor(int color) {
            config.titleTextColor = color;
            return this;
        }

        public Builder singleSelect() {
            return this;
        }

        public Builder crop() {
            return this;
        }

        public Builder mutiSelectMaxSize(int maxSize) {
            return this;
        }

        public Builder pathList(ArrayList<String> pathList) {
            return this;
        }

        public Builder filePath(String filePath) {
            return this;
        }

        public Builder showCamera() {
            return this;
        }

        public Builder requestCode(int requestCode) {
            return this;
        }

        public ImageConfig build() {
            return config;
        }
    }
}
