package com.fenlara.lib.personalization;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import androidx.annotation.Nullable;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.NetworkHelper;
import com.fenlara.m2acore.helpers.M2ALog;

@SuppressWarnings("UnusedDeclaration")
public class FixedXMLProperties {

    private static final String TAG = FixedXMLProperties.class.getName();

    public static final int SIZE_ICONFULL = 320;
    public static final int SIZE_ICONSQUARE = 150;
    public static final int SIZE_ICONMAP = 200;
    public static final int SIZE_IMAGETHUMB = 150;

    @SuppressWarnings("WeakerAccess")
    public static final int SIZE_BANNER = 320;
    private static final int SIZE_IMAGEFULL = 640;
    private static final int SIZE_IMAGEFULL_NO_WIFI = 320;

    public enum CONTAINER_TAGS {
        category, object, media, images, audios, videos, style;
    }

    /**
     * Constant order matters because compactObjectType reads these by ordinal.
     */
    public enum CONTENT_TYPE {
        PLACE_TYPE, EVENT_TYPE, ITEM_TYPE, LINK_TYPE;
    }

    public enum ITEM_TYPE {
        NO_TYPE, TYPE_IMAGE, TYPE_ICON_IMAGE, TYPE_KML, TYPE_AUDIO, TYPE_RSS, TYPE_DB_OBJECT;
    }

    /*
     * Fixed xml tags definition
     */
    public static final String TAG_APPLICATION = "application";
    public static final String TAG_DATAVERSION = "dataVersion";
    public static final String EXTERNAL_ID = "externalId";

    public static final String ITINERARY = "itinerary";
    public static final String RSS = "rss";

    /*
     * Fixed xml attributes definition
     */
    public static final String AKEY = "key";
    public static final String APARENT = "parentKey";
    public static final String AEXTENSION = "extension";
    public static final String ADURATION = "duration";
    public static final String ALANG = "lang";
    public static final String AITEMTYPE = "type";
    public static final String ATHUMB = "thumb";
    public static final String AVAILABILITY = "availability";
    public static final String ALISTTYPE = "listtype";
    public static final String ACTYPE = "contentType";

    public static final String LANGCONTAINER = "languagesBackoffice";
    public static final String LANGITEM = "languageBackoffice";

    /*
     * Data fixed xml tag definition
     */
    public static final String TITLE = "title";
    public static final String SUMMARY = "summary";
    public static final String DESCRIPTION = "content";
    public static final String CAPTION = "caption";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String MEDIASQUARE = "square";
    public static final String MEDIAFULL = "full";
    public static final String EMAIL = "email";
    public static final String PHONE = "telephone";
    public static final String BOOKINGLINK = "bookingLink";
    public static final String STREET = "street";
    public static final String ZIPCODE = "zipcode";
    public static final String CITY = "city";
    public static final String COUNTRY = "country";
    public static final String ICON = "icon";
    public static final String ICONSQUARE = "square";
    public static final String ICONMAP = "map";
    public static final String ICONFULL = "full";
    public static final String URL = "url";
    public static final String RATING = "rating";
    public static final String SDATE = "startDate";
    public static final String EDATE = "endDate";
    public static final String EXPIRATIONDATE = "expirationDate";
    public static final String MORE = "more";
    public static final String BANNER = "banner";
    public static final String ALTITUDE = "altitude";
    public static final String HOURS = "hours";
    public static final String PRICE = "price";
    public static final String STYLEID = "styleId";

    public static final String IMG_JPEG = "jpeg";
    public static final String IMG_JPG = "jpg";
    public static final String IMG_PNG = "png";

    /**
     * Null or non-numeric text gives 0, which cannot be told apart from a parsed "0".
     */
    public static int strToInt(String text) {
        int ret = 0;
        try {
            ret = Integer.parseInt(text);
        } catch (NumberFormatException nfe) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Method to compute the compact type for the content
     *
     * @param cat
     *          - category - alternate mode
     * @param type
     *          - type - standard mode
     * @return selected compact type
     */
    public static int compactType(String cat, String type) {
        // Results are 1-5 in category mode, 6-9 in object mode and 0 when unsupported. An
        // unparsable type becomes 0, so compactType(null, "1") gives 8 and compactType(null, "x")
        // gives 7.
        int typeNum = 0;
        try {
            typeNum = Integer.parseInt(type);
        } catch (Exception e) {
            typeNum = 0;
            com.fenlara.lib.util.Log.e(TAG, Log.getStackTraceString(e));
        }
        Integer ret;
        if (cat == null) {
            //menu object type personalization
            ret = compactObjectType(typeNum);
            if (ret != null) {
                return ret;
            }
        } else {
            //category type personalization
            ret = compactTypeCategory(cat, typeNum);
            if (ret != null) {
                return ret;
            }
        }
        M2ALog.e(TAG, "Unsupported type for: " + cat + ", " + type);
        return 0;
    }

    /**
     * Method to compact type for the category content (alternate list mode)
     *
     * @param cat
     *          - category type
     * @param type
     *          - type of the object
     * @return compacted type
     */
    @Nullable
    private static Integer compactTypeCategory(String cat, int type) {

        // -1 marks a non-numeric category, so a literal "-1" is handled the same way and yields 0.
        int catNum;
        try {
            catNum = Integer.parseInt(cat);
        } catch (Exception e) {
            catNum = -1;
            com.fenlara.lib.util.Log.e(TAG, Log.getStackTraceString(e));
        }

        //category is not a number
        if (catNum == -1) {
            return 0;
        }

        //standard object, return the right type
        if (type == 1) {
            return BaseItem.TYPE_RSSLIST;
        } else if (catNum == 0) {
            return BaseItem.TYPE_POILIST;
        } else if (catNum == 1) {
            return BaseItem.TYPE_EVENTLIST;
        } else if (catNum == 2) {
            return BaseItem.TYPE_ITEMLIST;
        } else if (catNum == 3) {
            return BaseItem.TYPE_MIXEDLIST;
        }

        return null;
    }

    /**
     * Indexes CONTENT_TYPE by ordinal, so reordering its constants changes the mapping: 0 gives 7,
     * 1 gives 8, 2 gives 9 and 3 gives 6.
     */
    @Nullable
    private static Integer compactObjectType(int type) {
        if (type < 0 || type >= CONTENT_TYPE.values().length) {
            return null;
        }
        switch (CONTENT_TYPE.values()[type]) {
            case EVENT_TYPE:
                return BaseItem.TYPE_EVENT;
            case ITEM_TYPE:
                return BaseItem.TYPE_STORY;
            case LINK_TYPE:
                return BaseItem.TYPE_LINK;
            case PLACE_TYPE:
                return BaseItem.TYPE_POI;
        }

        return null;
    }

    /**
     * Method to return an url considering the picture's size and append the file type if provided
     *
     * @param url
     *          - image or file url
     * @param size
     *          - size to be appended to the url
     * @param type
     *          - file type to be appended
     * @return the url as string
     */
    public static String sizeAwareUrl(Context context, String url, int size, String type) {
        // Example: "abc=s100.jpg" with size 320 and type "png" becomes "abc=s320.png". A URL with
        // no =s suffix simply has one appended. Non-image types and URLs that are not density
        // aware come back only trimmed.
        if (url != null) {
            url = url.trim();
        }

        if (url != null && type != null && isImage(type)) {
            //substitute the image size suffix within the url
            if (AssetHelper.getInstance(context).isUrlDensityAware(url)) {
                // The pattern is anchored at the end, so only a trailing size and extension are
                // replaced.
                url = url.replaceAll("=s[0-9]+(\\.\\w+)?$", "") + "=s" + size;

                //don't append the file type for ggpht.com urls
                if (!url.contains("ggpht.com")) {
                    url = url + "." + type;
                }
            } else {
                M2ALog.d(TAG, "Url not density aware: " + url);
            }
        }
        return url;
    }

    /**
     * Check if type provided is a image type. Use this method to know if the url size information
     * should be updated.
     *
     * @param fileType
     *          - file type
     * @return boolean to reflect check result
     */
    private static boolean isImage(String fileType) {
        // Case-insensitive; only jpeg, jpg and png count.
        return IMG_JPEG.equalsIgnoreCase(fileType) || IMG_JPG.equalsIgnoreCase(fileType) || IMG_PNG.equalsIgnoreCase(fileType);
    }

    /**
     * Method to get image full size depending on the wifi availability (640 on wifi, 320 otherwise)
     *
     * @return size of the image to be considered
     */
    public static int getSizeImagefull() {
        // Checked on every call, so the size can change with connectivity; 320 whenever the Wi-Fi
        // check returns false.
        boolean isNetAvail = NetworkHelper.isNetworkOnline(ConnectivityManager.TYPE_WIFI);
        return isNetAvail ? SIZE_IMAGEFULL : SIZE_IMAGEFULL_NO_WIFI;
    }
}
