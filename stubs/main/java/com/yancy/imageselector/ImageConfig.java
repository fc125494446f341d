/*
 * Stand-in for com.yancy.imageselector (the image picker library, which is not served): the picker's settings,
 * with the Builder members MoreFragment calls. The picker shows the loader's thumbnails under the given colours.
 * It picks one image (singleSelect); the camera, crop, selection size and preselected paths are kept here but
 * the stand-in offers no camera, crop or multiple choice.
 */
package com.yancy.imageselector;

import java.util.ArrayList;

public class ImageConfig {
    final ImageLoader loader;
    int steepToolBarColor, titleBgColor, titleSubmitTextColor, titleTextColor;
    boolean mutiSelect = true, crop, showCamera;
    int maxSize = 9, requestCode;
    ArrayList<String> pathList = new ArrayList<>();
    String filePath;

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
            config.titleSubmitTextColor = color;
            return this;
        }

        public Builder titleTextColor(int color) {
            config.titleTextColor = color;
            return this;
        }

        public Builder singleSelect() {
            config.mutiSelect = false;
            return this;
        }

        public Builder crop() {
            config.crop = true;
            return this;
        }

        public Builder mutiSelectMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder pathList(ArrayList<String> pathList) {
            config.pathList = pathList;
            return this;
        }

        public Builder filePath(String filePath) {
            config.filePath = filePath;
            return this;
        }

        public Builder showCamera() {
            config.showCamera = true;
            return this;
        }

        public Builder requestCode(int requestCode) {
            config.requestCode = requestCode;
            return this;
        }

        public ImageConfig build() {
            return config;
        }
    }
}
