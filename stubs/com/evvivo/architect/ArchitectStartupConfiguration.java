/* Stand-in for the AR SDK (com.evvivo.*, not served): what an ArchitectView starts with. The
 * licence key is only carried: the stand-in accepts no key as valid, so the view always runs
 * unlicensed (and says so on screen). */
package com.evvivo.architect;

public class ArchitectStartupConfiguration {

    /** Feature bits, as ArchitectView.getSupportedFeaturesForDevice reports them. */
    public static final int FEATURE_GEO = 1;
    public static final int FEATURE_IMAGE_TRACKING = 2;

    private String licenseKey;
    private int features;

    public ArchitectStartupConfiguration() {
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setFeatures(int features) {
        this.features = features;
    }
}
