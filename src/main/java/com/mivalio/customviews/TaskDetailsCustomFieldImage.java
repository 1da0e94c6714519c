/*
 * Builds a view for one image field: the field's label, then a row of square thumbnails read from
 * the field's JSON data. Each thumbnail opens a ViewImagesDialog over the same list object,
 * starting at that thumbnail's index, so the gallery shows the images in the order the strip does.
 */
package com.mivalio.customviews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivalio.R;
import com.mivalio.dialog.ViewImagesDialog;
import com.mivalio.models.taskdetails.CustomField;
import com.mivalio.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * An "Image" custom field of a task on the task details screen: its label over a row of
 * thumbnails of the images (the field's data is a JSON array of image addresses); a tap opens
 * them in the image gallery.
 */
public class TaskDetailsCustomFieldImage {

    private final Activity activity;

    public TaskDetailsCustomFieldImage(Activity activity) {
        this.activity = activity;
    }

    public View renderImages(final CustomField customField) {
        // Inflated with no parent, so the XML layout parameters of the root are not applied; the
        // caller attaches the returned view to its own container.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_custom_field_images, null, false);
        ((TextView) view.findViewById(R.id.tvLabel)).setText(customField.getLabel());
        LinearLayout llImages = view.findViewById(R.id.llImages);
        final ArrayList<String> images = new ArrayList<>();
        try {
            // Missing data reads as an empty array and gives no thumbnails. If parsing stops
            // part-way, the images read before the error stay in the list.
            JSONArray array = new JSONArray(Utils.assign(customField.getData(), "[]"));
            for (int i = 0; i < array.length(); i++) {
                images.add(array.getString(i));
            }
        } catch (JSONException e) {
            // no readable images: the label stands alone
        }
        int size = Utils.convertDpToPixels(activity, 64);
        for (int i = 0; i < images.size(); i++) {
            // A final copy of the loop index, so each click listener opens the gallery at its own
            // image; for example, the third thumbnail opens at position 2.
            final int position = i;
            ImageView imageView = new ImageView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(Utils.convertDpToPixels(activity, 8));
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(activity).load(images.get(i))
                    .apply(new RequestOptions().placeholder(R.drawable.ic_image_placeholder))
                    .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ViewImagesDialog.Builder(activity).images(images).title(customField.getLabel())
                            .position(position).build().show();
                }
            });
            llImages.addView(imageView);
        }
        return view;
    }
}
