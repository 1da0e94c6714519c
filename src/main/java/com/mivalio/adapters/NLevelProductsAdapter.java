/*
 * Binds a list of catalogue items (Datum) into RecyclerView rows, and picks one of two holder
 * kinds from the layout type of the first item. Ordinary rows show an optional rounded image, up
 * to four description lines, a quantity stepper or add/remove control, and a sold-out overlay when
 * inventory runs out. Map rows show an image and one line, and a tap toggles the item's selection.
 * Every quantity change is written into the Datum, rebinds the row with notifyItemChanged, hands
 * the item to Dependencies.addCartItem and, when the host context is NLevelWorkFlowActivity, calls
 * its setTotalQuantity. context is captured in onCreateViewHolder, so binding relies on a holder
 * having been created first.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.mivalio.R;
import com.mivalio.activity.NLevelWorkFlowActivity;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.ProductCatalogueData.Datum;
import com.mivalio.plugin.RoundedCornersTransformation;
import com.mivalio.utility.Font;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * Adapter for the products shown in the N-level workflow
 */
public class NLevelProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Taken from the parent view in onCreateViewHolder and then used by binding, image loads and
     * click listeners; it is null until the first holder is created.
     */
    private Context context;
    /**
     * The items shown. The adapter writes selected quantity and geofence fields straight into
     * these objects, so the list passed in reflects every change.
     */
    private ArrayList<Datum> dataList;
    /**
     * Only passed through to Dependencies.removeSelectedProductListByParentId when a map row is
     * tapped in single-selection mode.
     */
    private ArrayList<Integer> parentId;
    /**
     * When true, a tap on a map row first clears the other selections before it toggles its own
     * item.
     */
    public boolean isSingleSelection;

    /**
     * Stores the list references as given, without copying them; context stays unset here and is
     * filled in when the first holder is created.
     */
    public NLevelProductsAdapter(ArrayList<Datum> dataList, ArrayList<Integer> parentId, boolean isSingleSelection) {
        this.dataList = dataList;
        this.parentId = parentId;
        this.isSingleSelection = isSingleSelection;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Cached on the adapter because onBindViewHolder and the listeners have no parent view to
        // read a context from.
        context = parent.getContext();
        RecyclerView.ViewHolder viewHolder = null;
        // viewType is the value returned by getParentLayout; getLayoutModeByValue turns it into
        // the layout resource that gets inflated, and the same mapping is used for the grid check
        // in binding.
        View view = LayoutInflater.from(context).inflate(Constants.NLevelLayoutType.getLayoutModeByValue(context, viewType), parent, false);

        // Only MAP_LAYOUT gets a MapViewHolder; every other value, list and grid included, uses
        // ViewHolder, which looks up all of its views by id in whichever layout was inflated.
        if (viewType == Constants.NLevelLayoutType.MAP_LAYOUT.layoutValue) {
            viewHolder = new MapViewHolder(view);
        } else {
            viewHolder = new ViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The position is read from the holder, and every listener below captures this value, so
        // the clicks act on the item that was bound here.
        int adPosition = holder.getAdapterPosition();

        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Clicking is turned off here; whether the row responds is then decided by the first
            // button type in the loop further down.
            viewHolder.frameParent.setClickable(false);

            // Holders are recycled, so every optional view is hidden at the start of each bind and
            // shown again only if this item has data for it.
            Utils.setVisibility(GONE, viewHolder.tvDescription1, viewHolder.tvDescription2, viewHolder.tvDescription3
                    , viewHolder.tvDescription4);
            Utils.setVisibility(GONE, viewHolder.llButtonsLayout, viewHolder.tvAddRemoveButton, viewHolder.ivForwardArrowButton);

            // The current filter address and location from LocationUtils are stamped onto the item
            // each time it is bound.
            dataList.get(adPosition).setGeofenceAddress(LocationUtils.getFilterAddress(context));
            dataList.get(adPosition).setGeofenceLocation(LocationUtils.getFilterLocation(context));

            // The image is shown only when the item has at least one image and the first image's
            // size is not the NONE style; only image 0 is ever loaded.
            if (dataList.get(adPosition).getLayoutData().getImages().size() > 0 &&
                    (dataList.get(adPosition).getLayoutData().getImages().get(0).getSize() != Constants.NLevelImageStyles.NONE.appStyleValue)) {
                Utils.setVisibility(VISIBLE, viewHolder.rlNLevelImageParent);
                try {
                    // The load is posted to the view's message queue, so it runs after this bind
                    // returns; the check inside re-tests context and dataList at the time it runs.
                    viewHolder.ivNLevelImage.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null && dataList != null) {
                                // Options: the transformed resource is cached on disk, a
                                // placeholder shows while loading, and
                                // RoundedCornersTransformation is applied to the bitmap.
                                RequestOptions requestOptions = new RequestOptions().fitCenter()
                                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                        .placeholder(R.drawable.ic_image_placeholder).fitCenter()
                                        .transform(new RoundedCornersTransformation(context, 10, 0));

                                Glide.with(context)
                                        .asBitmap()
                                        .load(dataList.get(adPosition).getLayoutData().getImages().get(0).getData())
                                        .apply(requestOptions).into(new BitmapImageViewTarget(viewHolder.ivNLevelImage) {
                                    // Replaces the target's default bitmap display with a
                                    // RoundedBitmapDrawable that has a 10-pixel corner radius.
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                        circularBitmapDrawable.setCornerRadius(10.0f);
                                        viewHolder.ivNLevelImage.setImageDrawable(circularBitmapDrawable);
                                    }
                                });
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // This is the quantity at bind time, and the listeners compute from it. Each click
            // calls notifyItemChanged, which rebinds the row, so the next click sees the updated
            // value.
            final int selectedQuantity = dataList.get(adPosition).getSelectedQuantity();

            // With a quantity above zero the stepper and count are shown and tvAddButton is
            // hidden. At zero the add button is shown, and its label depends on the list layout:
            // grid uses R.string.add and others use add_with_spaces.
            if (selectedQuantity > 0) {
                viewHolder.tvAddRemoveButton.setText(context.getString(R.string.remove));
                viewHolder.tvProductQuantity.setText(String.valueOf(selectedQuantity));
                viewHolder.tvAddButton.setVisibility(GONE);
                Utils.setVisibility(VISIBLE, viewHolder.tvProductQuantity, viewHolder.ivAddButton, viewHolder.ivMinusButton);
            } else {
                if (Constants.NLevelLayoutType.getLayoutModeByValue(context, getParentLayout()) == Constants.NLevelLayoutType.GRID_LAYOUT.layoutMode) {
                    viewHolder.tvAddRemoveButton.setText(context.getString(R.string.add));
                } else {
                    viewHolder.tvAddRemoveButton.setText(context.getString(R.string.add_with_spaces));
                }
                viewHolder.tvAddButton.setVisibility(VISIBLE);
                Utils.setVisibility(GONE, viewHolder.ivAddButton, viewHolder.ivMinusButton, viewHolder.tvProductQuantity);
            }

            // Line i goes to description view i+1, so lines after the fourth are ignored;
            // setDescription hides any view whose text is empty.
            int length = dataList.get(adPosition).getLayoutData().getLines().size();

            for (int i = 0; i < length; i++) {
                String lineData = dataList.get(adPosition).getLayoutData().getLines().get(i).getData();
                switch (i) {
                    case 0:
                        setDescription(viewHolder.tvDescription1, lineData);
                        break;
                    case 1:
                        setDescription(viewHolder.tvDescription2, lineData);
                        break;
                    case 2:
                        setDescription(viewHolder.tvDescription3, lineData);
                        break;
                    case 3:
                        setDescription(viewHolder.tvDescription4, lineData);
                        break;
                }
            }

            // The loop walks every button but acts only on index 0. That button's type maps to a
            // view id, and the id decides which control is shown and whether the row is enabled.
            // An id not listed leaves both unchanged.
            for (int i = 0; i < dataList.get(adPosition).getLayoutData().getButtons().size(); i++) {
                if (i == 0) {
                    switch (Constants.NLevelButtonType.getButtonIdByValue(context, dataList.get(adPosition).
                            getLayoutData().getButtons().get(0).getType())) {
                        case R.id.llButtonsLayout:
                            viewHolder.frameParent.setEnabled(false);
                            Utils.setVisibility(VISIBLE, viewHolder.llButtonsLayout);
                            break;
                        case R.id.tvAddRemoveButton:
                            viewHolder.frameParent.setEnabled(false);
                            Utils.setVisibility(VISIBLE, viewHolder.tvAddRemoveButton);
                            break;
                        case R.id.ivForwardArrowButton:
                            viewHolder.frameParent.setEnabled(true);
                            Utils.setVisibility(VISIBLE, viewHolder.ivForwardArrowButton);
                            break;
                        // A result of 0 means no matching control, so no button is shown but the
                        // row is enabled.
                        case 0:
                            viewHolder.frameParent.setEnabled(true);
                            break;
                    }
                }
            }

            //region for adding the products into cart
            viewHolder.ivAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding is refused only when inventory is on and the selection equals the
                    // stock. For example, with available 3, selected 3 shows the snackbar, while
                    // selected 2 becomes 3.
                    if (dataList.get(adPosition).isInventoryEnabled() &&
                            dataList.get(adPosition).getSelectedQuantity() == dataList.get(adPosition).getAvailableQuantity()) {
                        // The cast assumes the context that inflated the rows is an Activity.
                        Utils.snackBar((Activity) context, context.getString(R.string.cannot_add_product));
                    } else {
                        // The new value is the bind-time quantity plus one, for example 2 becomes
                        // 3.
                        dataList.get(adPosition).setSelectedQuantity(selectedQuantity + 1);
                        notifyItemChanged(adPosition);
                        // The updated item is handed to Dependencies.addCartItem after every
                        // change, whether the count went up or down.
                        Dependencies.addCartItem(dataList.get(adPosition));
                        // Row controls pass true here, while map-row taps pass false.
                        if (context instanceof NLevelWorkFlowActivity) {
                            ((NLevelWorkFlowActivity) context).setTotalQuantity(true);
                        }
                    }
                }
            });

            // Behaves the same as ivAddButton; it is the control shown when the quantity is zero,
            // so a first tap moves the row from 0 to 1 and switches it to stepper mode on rebind.
            viewHolder.tvAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dataList.get(adPosition).isInventoryEnabled() &&
                            dataList.get(adPosition).getSelectedQuantity() == dataList.get(adPosition).getAvailableQuantity()) {
                        Utils.snackBar((Activity) context, context.getString(R.string.cannot_add_product));
                    } else {
                        dataList.get(adPosition).setSelectedQuantity(selectedQuantity + 1);
                        notifyItemChanged(adPosition);
                        Dependencies.addCartItem(dataList.get(adPosition));
                        if (context instanceof NLevelWorkFlowActivity) {
                            ((NLevelWorkFlowActivity) context).setTotalQuantity(true);
                        }
                    }
                }
            });

            viewHolder.ivMinusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count never goes below zero: at 0 it stays 0, and 2 becomes 1.
                    if (selectedQuantity <= 0) {
                        dataList.get(adPosition).setSelectedQuantity(0);
                    } else {
                        dataList.get(adPosition).setSelectedQuantity(selectedQuantity - 1);
                    }
                    notifyItemChanged(adPosition);
                    Dependencies.addCartItem(dataList.get(adPosition));
                    if (context instanceof NLevelWorkFlowActivity) {
                        ((NLevelWorkFlowActivity) context).setTotalQuantity(true);
                    }
                }
            });

            viewHolder.tvAddRemoveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From zero this adds one. From any other count it removes one, so a quantity
                    // of 3 becomes 2, not 0.
                    if (selectedQuantity == 0) {
                        dataList.get(adPosition).setSelectedQuantity(selectedQuantity + 1);
                    } else {
                        dataList.get(adPosition).setSelectedQuantity(selectedQuantity - 1);
                    }
                    notifyItemChanged(adPosition);
                    Dependencies.addCartItem(dataList.get(adPosition));
                    if (context instanceof NLevelWorkFlowActivity) {
                        ((NLevelWorkFlowActivity) context).setTotalQuantity(true);
                    }
                }
            });
            //endregion

            if (dataList.get(adPosition).isInventoryEnabled() && (dataList.get(adPosition).getAvailableQuantity() == 0)) {
                // Sold out (inventory on and available 0): an overlay is drawn as the frame's
                // foreground and all quantity controls are disabled. rlButtons goes INVISIBLE,
                // keeping its space, and tvSoldOut is brought in front of the overlay.
                viewHolder.frameParent.setForeground(ContextCompat.getDrawable(context, R.drawable.overlay_product));
                Utils.setEnabled(false, viewHolder.tvAddButton, viewHolder.tvAddRemoveButton, viewHolder.ivMinusButton, viewHolder.ivAddButton);
                viewHolder.rlButtons.setVisibility(View.INVISIBLE);
                viewHolder.tvSoldOut.setVisibility(View.VISIBLE);
                viewHolder.tvSoldOut.bringToFront();
            } else {
                // Every sold-out change is undone here because a recycled holder may have shown a
                // sold-out item before.
                viewHolder.frameParent.setForeground(null);
                Utils.setEnabled(true, viewHolder.tvAddButton, viewHolder.tvAddRemoveButton, viewHolder.ivMinusButton, viewHolder.ivAddButton);
                viewHolder.rlButtons.setVisibility(View.VISIBLE);
                viewHolder.tvSoldOut.setVisibility(View.GONE);
            }
        } else if (holder instanceof MapViewHolder) {
            // Map rows have no quantity controls; selection is shown by the image background and
            // changed by tapping the image container.
            final MapViewHolder viewHolder = (MapViewHolder) holder;

            // Only tvDescription1 is ever shown again below, so tvDescription2 stays hidden in map
            // rows.
            Utils.setVisibility(GONE, viewHolder.tvDescription1, viewHolder.tvDescription2);

            final int selectedQuantity = dataList.get(adPosition).getSelectedQuantity();
            if (dataList.get(adPosition).getLayoutData().getImages().size() > 0 &&
                    (dataList.get(adPosition).getLayoutData().getImages().get(0).getSize() != Constants.NLevelImageStyles.NONE.appStyleValue)) {
                try {
                    // Same posted rounded-image load as for list rows, but this one has no null
                    // check on context or dataList.
                    viewHolder.ivNLevelImage.post(new Runnable() {
                        @Override
                        public void run() {
                            RequestOptions requestOptions = new RequestOptions().fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .placeholder(R.drawable.ic_image_placeholder).fitCenter()
                                    .transform(new RoundedCornersTransformation(context, 10, 0));

                            Glide.with(context)
                                    .asBitmap()
                                    .apply(requestOptions)
                                    .load(dataList.get(adPosition).getLayoutData().getImages().get(0).getData())
                                    .into(new BitmapImageViewTarget(viewHolder.ivNLevelImage) {

                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            RoundedBitmapDrawable circularBitmapDrawable =
                                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                            circularBitmapDrawable.setCornerRadius(10.0f);
                                            viewHolder.ivNLevelImage.setImageDrawable(circularBitmapDrawable);
                                        }
                                    });
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (int i = 0; i < dataList.get(adPosition).getLayoutData().getLines().size(); i++) {

                if (i == 0) {
                    Utils.setVisibility(VISIBLE, viewHolder.tvDescription1);
                    viewHolder.tvDescription1.setText(dataList.get(adPosition).getLayoutData().getLines().get(i).getData());
                    viewHolder.tvDescription1.setTypeface(Font.getTypeFaceNLevel(context,
                            Constants.NLevelAppStyles.getAppFontByValue(context, dataList.get(adPosition).
                                    getLayoutData().getLines().get(i).getStyle())));
                }
            }

            // A tap toggles between 0 and 1, for example 1 goes to 0 and 0 goes to 1. In
            // single-selection mode, other selections under parentId are cleared first and the
            // whole list is redrawn.
            viewHolder.rlNLevelImageParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The quantity is read before the clearing call, so the toggle uses the value
                    // the item had at the moment of the tap.
                    int quantity = dataList.get(adPosition).getSelectedQuantity();
                    if (isSingleSelection) {
                        Dependencies.removeSelectedProductListByParentId(parentId, dataList);
                        notifyDataSetChanged();
                    }
                    dataList.get(adPosition).setSelectedQuantity(quantity > 0 ? 0 : 1);
                    notifyItemChanged(adPosition);
                    Dependencies.addCartItem(dataList.get(adPosition));
                    if (context instanceof NLevelWorkFlowActivity) {
                        ((NLevelWorkFlowActivity) context).setTotalQuantity(false);
                    }
                }
            });

            // The background reflects the bind-time quantity: accent_oval when it is above zero,
            // otherwise oval_category_unselected.
            viewHolder.rlNLevelImageParent.setBackground(context.getResources().getDrawable(selectedQuantity > 0 ? R.drawable.accent_oval : R.drawable.oval_category_unselected));
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns the same type, so all rows of one list share a single layout,
        // taken from the first item.
        return getParentLayout();
    }

    /**
     * Falls back to LIST_LAYOUT when the list is null or empty, or when reading the first item's
     * layout type throws.
     */
    private int getParentLayout() {
        int value = Constants.NLevelLayoutType.LIST_LAYOUT.layoutValue;

        if (dataList != null && dataList.size() > 0) {
            try {
                value = dataList.get(0).getLayoutType();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Holds the views for the list and grid layouts; binding resets their visibility and enabled
     * state on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout frameParent;
        private RelativeLayout rlNLevelImageParent;
        private ImageView ivNLevelImage;
        private TextView tvProductQuantity;
        private TextView tvDescription1;
        private TextView tvDescription2;
        private TextView tvDescription3;
        private TextView tvDescription4;
        private LinearLayout llButtonsLayout;
        private ImageButton ivMinusButton;
        private ImageButton ivAddButton;
        private ImageView ivForwardArrowButton;
        private ImageButton tvAddButton;
        private TextView tvAddRemoveButton;
        private TextView tvSoldOut;
        private RelativeLayout rlButtons;

        ViewHolder(View itemView) {
            super(itemView);
            // The row's root frame. Binding sets its clickable and enabled state and uses its
            // foreground for the sold-out overlay.
            frameParent = itemView.findViewById(R.id.item_fl_list_nlevel);
            rlNLevelImageParent = itemView.findViewById(R.id.rlNLevelImageParent);
            ivNLevelImage = itemView.findViewById(R.id.ivNLevelImage);
            tvProductQuantity = itemView.findViewById(R.id.tvProductQuantity);
            tvDescription1 = itemView.findViewById(R.id.tvDescription1);
            tvDescription2 = itemView.findViewById(R.id.tvDescription2);
            tvDescription3 = itemView.findViewById(R.id.tvDescription3);
            tvDescription4 = itemView.findViewById(R.id.tvDescription4);
            llButtonsLayout = itemView.findViewById(R.id.llButtonsLayout);
            ivMinusButton = itemView.findViewById(R.id.ivMinusButton);
            ivAddButton = itemView.findViewById(R.id.ivAddButton);
            ivForwardArrowButton = itemView.findViewById(R.id.ivForwardArrowButton);
            tvAddButton = itemView.findViewById(R.id.tvAddButton);
            tvAddRemoveButton = itemView.findViewById(R.id.tvAddRemoveButton);
            tvSoldOut = itemView.findViewById(R.id.tvSoldOut);
            rlButtons = itemView.findViewById(R.id.rlButtons);
        }
    }

    /**
     * Holds only the image container, image and two text views that the map layout needs.
     */
    class MapViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlNLevelImageParent;
        private ImageView ivNLevelImage;
        private TextView tvDescription1;
        private TextView tvDescription2;

        MapViewHolder(View itemView) {
            super(itemView);
            rlNLevelImageParent = itemView.findViewById(R.id.rlNLevelImageParent);
            ivNLevelImage = itemView.findViewById(R.id.ivNLevelImage);
            tvDescription1 = itemView.findViewById(R.id.tvDescription1);
            tvDescription2 = itemView.findViewById(R.id.tvDescription2);
        }
    }

    /**
     * Swaps in a new list reference and redraws every row; the view type is read again from the
     * new first item, so the layout can change.
     */
    public void refreshAdapterDataSet(ArrayList<Datum> dataItems) {
        this.dataList = dataItems;
        notifyDataSetChanged();
    }

    /**
     * The description must not be null, because isEmpty is called on it; empty text hides the view
     * while any other text shows it.
     */
    private void setDescription(TextView view, String description) {
        view.setVisibility(!description.isEmpty() ? VISIBLE : GONE);
        view.setText(description);
    }
}
