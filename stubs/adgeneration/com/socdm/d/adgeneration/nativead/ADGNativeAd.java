// Stand-in for com.socdm.d.adgeneration.nativead.ADGNativeAd (AdGeneration ad SDK, not served here): the
// parts of a native ad. The stand-in ADG never receives one; a click opens the link and counts nothing.
package com.socdm.d.adgeneration.nativead;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.List;

public class ADGNativeAd {
    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Title {
        private final String text;

        public Title(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static class Sponsored {
        private final String value;

        public Sponsored(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static class Link {
        private final String url;
        private final List<String> clicktrackers;
        private final List<String> postClicktrackers;

        public Link(String url, List<String> clicktrackers, List<String> postClicktrackers) {
            this.url = url;
            this.clicktrackers = clicktrackers;
            this.postClicktrackers = postClicktrackers;
        }

        public String getUrl() {
            return url;
        }

        public List<String> getClicktrackers() {
            return clicktrackers;
        }

        public List<String> getPostClicktrackers() {
            return postClicktrackers;
        }
    }

    private final Title title;
    private final Sponsored sponsored;
    private final Image iconImage;
    private final Image mainImage;
    private final Link link;

    public ADGNativeAd(Title title, Sponsored sponsored, Image iconImage, Image mainImage, Link link) {
        this.title = title;
        this.sponsored = sponsored;
        this.iconImage = iconImage;
        this.mainImage = mainImage;
        this.link = link;
    }

    public Title getTitle() {
        return title;
    }

    public Sponsored getSponsored() {
        return sponsored;
    }

    public Image getIconImage() {
        return iconImage;
    }

    public Image getMainImage() {
        return mainImage;
    }

    public Link getLink() {
        return link;
    }

    public boolean canLoadMedia() {
        return false;
    }

    public void setClickEvent(final Context context, View view, final ADGNativeAdOnClickListener listener) {
        view.setOnClickListener(v -> {
            if (link != null && link.getUrl() != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            if (listener != null) {
                listener.onClickAd();
            }
        });
    }

    public void callClickTracker() {
        // No network in the stand-in: click trackers are not called.
    }
}
