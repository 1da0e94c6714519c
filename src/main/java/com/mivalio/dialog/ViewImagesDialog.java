/*
 * Shows a swipeable image gallery. Builder sets the activity, image list, title and start position
 * on a new instance, and build() runs init(), which creates the Dialog, connects a PagerAdapter to
 * the list and selects the start page. The adapter reads the list each time it asks for a page
 * count or a page, so it uses the list exactly as it was handed in. show() then displays the built
 * Dialog.
 */
package com.mivalio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivalio.R;
import com.mivalio.utility.Font;

import java.util.ArrayList;

/**
 * Full-screen gallery of image URLs under a title, swiped one by one with Glide loading each,
 * opening on the given position; the close button dismisses it.
 */
public class ViewImagesDialog {
    private Activity activity;
    private Dialog dialog;
    /**
     * Starts as an empty list, so a gallery built without images() has zero pages instead of
     * failing on null.
     */
    private ArrayList<String> images = new ArrayList<>();
    private String title;
    /**
     * Defaults to 0, the first image.
     */
    private int position;

    private ViewImagesDialog init() {
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_view_images);
        Window window = dialog.getWindow();
        window.getAttributes().dimAmount = .8f;
        window.getAttributes().windowAnimations = R.style.CustomDialog;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        tvTitle.setTypeface(Font.getBold(activity));
        ViewPager vpImages = dialog.findViewById(R.id.vpImages);
        // Pages are made on demand: the pager asks for an ImageView for each index near the
        // current page and passes pages that scroll away to destroyItem, so only a few images are
        // loaded at a time.
        vpImages.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself, so a page matches only its own
                // view.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int index) {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(activity).load(images.get(index))
                        .apply(new RequestOptions().placeholder(R.drawable.ic_image_placeholder))
                        .into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int index, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // Set after the adapter exists. ViewPager clamps an index outside the list to the nearest
        // page; for example, position 5 with three images opens the last image.
        vpImages.setCurrentItem(position);
        dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return this;
    }

    public Dialog show() {
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /** Fills a separate ViewImagesDialog. */
    public static class Builder {
        private final ViewImagesDialog viewImagesDialog = new ViewImagesDialog();

        public Builder(Activity activity) {
            viewImagesDialog.activity = activity;
        }

        public Builder images(ArrayList<String> images) {
            // The list is kept by reference, not copied.
            viewImagesDialog.images = images;
            return this;
        }

        public Builder title(String title) {
            viewImagesDialog.title = title;
            return this;
        }

        public Builder position(int position) {
            viewImagesDialog.position = position;
            return this;
        }

        public ViewImagesDialog build() {
            return viewImagesDialog.init();
        }
    }
}
