// Stand-in for PictureSelector 2.x's LocalMedia (com.luck.picture.lib.entity): a picked file copied into the app's cache.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private String path;
    private String compressPath;
    private String pictureType;

    public LocalMedia(String path, String compressPath, String pictureType) {
        this.path = path;
        this.compressPath = compressPath;
        this.pictureType = pictureType;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    /** The MIME type, for example "image/jpeg" or "video/mp4"; null when unknown. */
    public String getPictureType() {
        return pictureType;
    }
}
