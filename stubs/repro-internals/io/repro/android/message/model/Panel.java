// Stands in for the in-app messaging SDK's io.repro.android.message.model.Panel, absent from the tree: one panel of
// an in-app message with its image URLs and image load status, as ImageFetcher reads and sets them.
package io.repro.android.message.model;

public class Panel {
    public enum LoadStatus { NOT_LOADED, LOADED_OK, LOADED_FAILED }

    private final String[] imageUrls;
    private volatile LoadStatus imageStatus = LoadStatus.NOT_LOADED;

    public Panel(String... imageUrls) {
        this.imageUrls = imageUrls != null ? imageUrls : new String[0];
    }

    public boolean hasImages() {
        return imageUrls.length > 0;
    }

    public String[] getImageUrls() {
        return imageUrls;
    }

    public String getImageUrl() {
        return hasImages() ? imageUrls[0] : null;
    }

    public LoadStatus getImageStatus() {
        return imageStatus;
    }

    public void setImageStatus(LoadStatus status) {
        imageStatus = status;
    }
}
