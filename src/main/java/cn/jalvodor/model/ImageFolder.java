/*
 * Groups pictures under one folder name; the list starts empty and is returned itself, so callers
 * add images through getImageList, as there is no setter.
 */
package cn.jalvodor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of pictures, named after its directory.
 */
public class ImageFolder {

    private String folderName;
    private List<ImageInFolder> imageList = new ArrayList<ImageInFolder>();

    public ImageFolder(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    public List<ImageInFolder> getImageList() {
        return imageList;
    }
}
