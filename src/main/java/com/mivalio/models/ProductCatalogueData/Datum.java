package com.mivalio.models.ProductCatalogueData;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A catalogue entry (a product, or a category of the next level): how its row is laid out,
 * its stock and the quantity the customer picked.
 */
public class Datum {

    @SerializedName("catalogue_id")
    @Expose
    private int catalogueId;
    /**
     * The catalogue path to this entry: the ids of the entries above it, top first.
     */
    @SerializedName("parent_id")
    @Expose
    private List<Integer> parentId;
    /**
     * Row layout: list, grid or map, as Constants.NLevelLayoutType values.
     */
    @SerializedName("layout_type")
    @Expose
    private int layoutType;
    @SerializedName("layout_data")
    @Expose
    private LayoutData layoutData;
    @SerializedName("inventory_enabled")
    @Expose
    private boolean inventoryEnabled;
    @SerializedName("available_quantity")
    @Expose
    private int availableQuantity;
    @SerializedName("selected_quantity")
    @Expose
    private int selectedQuantity;
    /**
     * How long the service takes, in seconds; 0 when it has no duration.
     */
    @SerializedName("duration")
    @Expose
    private long duration;
    /**
     * The product tag agents are matched on.
     */
    @SerializedName("tag")
    @Expose
    private String tag;
    /**
     * The delivery area the product was picked for.
     */
    @SerializedName("geofence_address")
    @Expose
    private String geofenceAddress;
    @SerializedName("geofence_location")
    @Expose
    private LatLng geofenceLocation;

    public int getCatalogueId() {
        return catalogueId;
    }

    public List<Integer> getParentId() {
        return parentId;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public LayoutData getLayoutData() {
        return layoutData;
    }

    public boolean isInventoryEnabled() {
        return inventoryEnabled;
    }

    public int getAvailableQuantity() {
        return availableQuantity;
    }

    public int getSelectedQuantity() {
        return selectedQuantity;
    }

    public void setSelectedQuantity(int selectedQuantity) {
        this.selectedQuantity = selectedQuantity;
    }

    public boolean hasDuration() {
        return duration > 0;
    }

    public long getDuration() {
        return duration;
    }

    public String getTag() {
        return tag;
    }

    public void setGeofenceAddress(String geofenceAddress) {
        this.geofenceAddress = geofenceAddress;
    }

    public void setGeofenceLocation(LatLng geofenceLocation) {
        this.geofenceLocation = geofenceLocation;
    }

    /**
     * What a row shows: images, text lines and buttons, each with its style.
     */
    public static class LayoutData {

        @SerializedName("images")
        @Expose
        private List<Image> images;
        @SerializedName("lines")
        @Expose
        private List<Line> lines;
        @SerializedName("buttons")
        @Expose
        private List<Button> buttons;

        public List<Image> getImages() {
            return images;
        }

        public List<Line> getLines() {
            return lines;
        }

        public List<Button> getButtons() {
            return buttons;
        }
    }

    /**
     * An image address and its size style (Constants.NLevelImageStyles).
     */
    public static class Image {

        @SerializedName("size")
        @Expose
        private int size;
        @SerializedName("data")
        @Expose
        private String data;

        public int getSize() {
            return size;
        }

        public String getData() {
            return data;
        }
    }

    /**
     * A line of text and its font style (Constants.NLevelAppStyles).
     */
    public static class Line {

        @SerializedName("data")
        @Expose
        private String data;
        @SerializedName("style")
        @Expose
        private int style;

        public String getData() {
            return data;
        }

        public int getStyle() {
            return style;
        }
    }

    /**
     * A button kind (Constants.NLevelButtonType): plus/minus, add/remove or forward arrow.
     */
    public static class Button {

        @SerializedName("type")
        @Expose
        private int type;

        public int getType() {
            return type;
        }
    }

    /** The product's unit price in the form's currency; 0 for a category. */
    @SerializedName("price")
    @Expose
    private double price;

    public double getPrice() {
        return price;
    }
}
