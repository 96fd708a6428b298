/*
 * Handles taps on the image-chooser grid of PublishedActivity: the cell whose position equals the
 * number of selected images opens AddPhotoDialog, and any earlier cell opens PhotoActivity for
 * that image.
 */
package com.raltalia.MayiSeller.ImgChooser;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class PhotoItemClickListener implements
        android.widget.AdapterView.OnItemClickListener {
    final PublishedActivity activity;

    PhotoItemClickListener(PublishedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view,
                            int position, long id) {
        // The cell after the last image is the "add" cell
        if (position == ImageChooserStore.selectedImages.size()) {
            new AddPhotoDialog(activity, activity, this.activity.dialogParent);
        } else {
            Intent intent = new Intent(activity, PhotoActivity.class);
            intent.putExtra("ID", position);
            activity.startActivity(intent);
        }
    }
}
