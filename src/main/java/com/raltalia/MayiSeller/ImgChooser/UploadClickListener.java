/*
 * Handles the upload button of PublishedActivity: builds a JPEG file name for each stored image
 * path, then calls PhotoUploader.upload once every path has been processed.
 */
package com.raltalia.MayiSeller.ImgChooser;

import android.view.View;

import java.util.ArrayList;

class UploadClickListener implements View.OnClickListener
{
    final PublishedActivity activity;

    UploadClickListener(PublishedActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        ArrayList fileNames = new ArrayList();
        for (int i = 0; ; i++)
        {
            // The loop exits only here, so an empty imagePaths list triggers the upload at once.
            if (i >= ImageChooserStore.imagePaths.size())
            {
                PhotoUploader.upload();
                return;
            }
            // File name without directory and extension
            String name = ((String)ImageChooserStore.imagePaths.get(i)).substring(1 + ((String)ImageChooserStore.imagePaths.get(i)).lastIndexOf("/"), ((String)ImageChooserStore.imagePaths.get(i)).lastIndexOf("."));
            // For /sdcard/DCIM/cat.png this adds PhotoUploader.imageDir followed by cat.JPEG.
            fileNames.add(PhotoUploader.imageDir + name + ".JPEG");
        }
    }
}
