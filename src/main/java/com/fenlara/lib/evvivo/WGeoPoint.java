/*
 * Adapts BaseItem records to the geo-point bean that the augmented reality layer uses.
 * Builder.build copies one item, and buildFromListToList maps a BaseItemList in order into a list
 * of the same size. The availability status also selects an icon and a localised label from the
 * AvailableView.AVAILABILITY_STATUS enum.
 */
package com.fenlara.lib.evvivo;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.widget.AvailableView;
import com.fenlara.wikitudelib.beans.EvvivoGeoPoint;

import java.util.ArrayList;
import java.util.List;

public class WGeoPoint extends EvvivoGeoPoint {

    public static class Builder{

        /**
         * Copies a BaseItem into a Evvivo point. Numeric fields are passed as their
         * String.valueOf text.
         */
        public static WGeoPoint build(BaseItem beanHandled) {

            WGeoPoint wGeoPoint = new WGeoPoint();

            wGeoPoint.setImage(beanHandled.iconMap);
            wGeoPoint.setAltitude(String.valueOf(beanHandled.altitude));
            wGeoPoint.setLatitude(String.valueOf(beanHandled.latitude));
            wGeoPoint.setLongitude(String.valueOf(beanHandled.longitude));
            wGeoPoint.setAvailabilityStatus(String.valueOf(beanHandled.availabilityStatus));
            wGeoPoint.setTitle(beanHandled.title);
            wGeoPoint.setSubtitle(beanHandled.summary);
            wGeoPoint.setMyId(String.valueOf(beanHandled.key));

            AvailableView.AVAILABILITY_STATUS[] values = AvailableView.AVAILABILITY_STATUS.values();
            // availabilityStatus is used as an ordinal into the enum, so 0 picks the first
            // constant. A value outside 0 to values().length - 1 throws
            // ArrayIndexOutOfBoundsException. buildJsonStringFromBaseItem catches it and logs it,
            // and the whole list then yields null JSON.
            AvailableView.AVAILABILITY_STATUS currentStatus = values[beanHandled.availabilityStatus];
            wGeoPoint.setAvailabilityIcon(currentStatus.assetDrawableAddress);
            // Resolves the label through the application instance, so it follows the app's current
            // locale resources.
            wGeoPoint.setAvailabilityLabel(M2aApp.getInstance().getString(currentStatus.textRes));

            wGeoPoint.setImage(beanHandled.iconMap);

            return wGeoPoint;
        }

        public static List<WGeoPoint> buildFromListToList(BaseItemList baseItemList) {
            List<WGeoPoint> wPoiList = new ArrayList<>(baseItemList.size());
            for (int i = 0; i < baseItemList.size(); i++) {
                WGeoPoint wGeoPoint = build(baseItemList.get().get(i));
                wPoiList.add(wGeoPoint);
            }
            return wPoiList;
        }
    }

}
