/*
 * Shows taxi categories, each with its name, an arrival estimate taken from the fastest taxi in
 * that category, and a round image. The row at selectedPosition gets the accent background,
 * primary text colour and the selected image variant. Every other row gets the unselected styling.
 * A tap moves selectedPosition and rebinds only the old and new rows. If the host is
 * TaxiHomeActivity, the tap also reports the new index through onCategorySelected.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.mivalio.R;
import com.mivalio.activity.TaxiHomeActivity;
import com.mivalio.appdata.Keys;
import com.mivalio.models.userdata.Category;

import java.util.List;

/**
 * Adapter for categories list.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> implements Keys.Extras {

    private Activity activity;
    private List<Category> categoryList;
    /**
     * Row selected before the most recent tap. It stays -1 until the first tap and is only read
     * after being overwritten, so -1 never reaches notifyItemChanged.
     */
    public int previousSelectedPosition = -1;
    /**
     * Highlighted row index. 0 highlights the first category before any tap.
     */
    public int selectedPosition = 0;


    /**
     * Constructor for CategoryListAdapter
     */
    public CategoryListAdapter(Activity activity, List<Category> categoryList) {
        this.activity = activity;
        this.categoryList = categoryList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_taxi_categories, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {


        holder.tvCategoryName.setText(categoryList.get(position).getCategoryName());
        // A null taxi list and an empty one both end in the no_vehicle text. A null list takes the
        // else branch; an empty list leaves hasTaxis false.
        if (categoryList.get(position).getTaxis() != null) {
            Double min = 0.0;
            // min starts at 0.0, so on its own it cannot tell "no taxis" from a real zero
            // estimate. hasTaxis makes that distinction.
            Boolean hasTaxis = false;
            for (int i = 0; i < categoryList.get(position).getTaxis().size(); i++) {
                hasTaxis = true;
                // The first taxi seeds min, so the comparison below can only lower it. For ETAs
                // 2.7, 1.4 and 3.0, min ends at 1.4.
                if (i == 0) {
                    min = categoryList.get(position).getTaxis().get(i).getEta();
                }
                if (categoryList.get(position).getTaxis().get(i).getEta() < min) {
                    min = categoryList.get(position).getTaxis().get(i).getEta();
                }
            }
            if (min != null && hasTaxis) {
                // The fraction is truncated and then 1 is added. So 1.4 shows as 2 followed by the
                // eta_in_min string, and 0.0 shows as 1.
                holder.tvCategoryETA.setText((min.intValue() + 1) + activity.getString(R.string.eta_in_min));
            } else {
                holder.tvCategoryETA.setText(activity.getString(R.string.no_vehicle));
            }
        } else {
            holder.tvCategoryETA.setText(activity.getString(R.string.no_vehicle));
        }

        // Both branches set the background, both text colours and the image, because a recycled
        // holder must not keep the other state's styling.
        if (position == selectedPosition) {
            holder.rlCategoryImageeView.setBackground(activity.getResources().getDrawable(R.drawable.accent_oval));
            holder.tvCategoryName.setTextColor(activity.getResources().getColor(R.color.primary_text_color));
            holder.tvCategoryETA.setTextColor(activity.getResources().getColor(R.color.primary_text_color));


            // Glide decodes the category's selected image as a circle-cropped bitmap, keeps the
            // transformed result in its disk cache, and shows the placeholder until loading
            // finishes. setResource writes the bitmap straight into ivCategory.
            Glide.with(activity).asBitmap().apply(new RequestOptions().fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.ic_profile_placeholder).circleCrop()).load(categoryList.get(position).getSelectedCategoryImage()).into(new BitmapImageViewTarget(holder.ivCategory) {
                @Override
                protected void setResource(Bitmap resource) {
                    holder.ivCategory.setImageBitmap(resource);
                }
            });
        } else {
            holder.rlCategoryImageeView.setBackground(activity.getResources().getDrawable(R.drawable.oval_category_unselected));
            holder.tvCategoryName.setTextColor(activity.getResources().getColor(R.color.secondary_text_color));
            holder.tvCategoryETA.setTextColor(activity.getResources().getColor(R.color.secondary_text_color));

            // Same loading as the selected branch, but with the unselected image.
            Glide.with(activity).asBitmap().apply(new RequestOptions().fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.ic_profile_placeholder).circleCrop()).load(categoryList.get(position).getCategoryImage()).into(new BitmapImageViewTarget(holder.ivCategory) {
                @Override
                protected void setResource(Bitmap resource) {
                    holder.ivCategory.setImageBitmap(resource);
                }
            });

        }

        holder.rlCategoryImageeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was bound. Rebinding only the two
                // affected rows restyles them without redrawing the list. On the first tap the
                // previous row is 0, the initial selection.
                previousSelectedPosition = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(previousSelectedPosition);
                notifyItemChanged(selectedPosition);
                // Other host activities get only the visual change, with no callback.
                if (activity instanceof TaxiHomeActivity) {
                    ((TaxiHomeActivity) activity).onCategorySelected(selectedPosition, true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    /**
     * Class for <b>Categories Views</b>.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rlCategoryImageeView;
        private ImageView ivCategory;
        private TextView tvCategoryName;
        private TextView tvCategoryETA;
        private TextView tvCategory;


        ViewHolder(View view) {
            super(view);
            rlCategoryImageeView = view.findViewById(R.id.rlCategoryImageeView);
            ivCategory = view.findViewById(R.id.ivCategory);
            tvCategoryName = view.findViewById(R.id.tvCategoryName);
            tvCategoryETA = view.findViewById(R.id.tvCategoryETA);
            tvCategory = view.findViewById(R.id.tvCategory);
        }
    }
}
