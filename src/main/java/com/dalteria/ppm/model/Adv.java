package com.dalteria.ppm.model;

/** An ad of the backend: its typology is nativeAdmob, admob or an image banner with a link. */
public class Adv {
    private String id;
    private String typology;
    private String bannerImageUrl;
    private String bannerLink;

    public String getId() {
        return id;
    }

    public String getTypology() {
        return typology;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public String getBannerLink() {
        return bannerLink;
    }
}
