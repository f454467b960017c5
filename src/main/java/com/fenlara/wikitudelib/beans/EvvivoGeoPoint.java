package com.fenlara.wikitudelib.beans;

/**
 * A place as the AR world page reads it. Serialized with Gson, so the field names are the JSON
 * keys the page uses. Every value is a string.
 */
public class EvvivoGeoPoint {

    private String image;
    private String altitude;
    private String latitude;
    private String longitude;
    private String availabilityStatus;
    private String title;
    private String subtitle;
    private String myId;
    private String availabilityIcon;
    private String availabilityLabel;

    public void setImage(String image) {
        this.image = image;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setAvailabilityStatus(String availabilityStatus) {
        this.availabilityStatus = availabilityStatus;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public void setAvailabilityIcon(String availabilityIcon) {
        this.availabilityIcon = availabilityIcon;
    }

    public void setAvailabilityLabel(String availabilityLabel) {
        this.availabilityLabel = availabilityLabel;
    }
}
