/* Stand-in for the Google Analytics SDK hit builders (com.google.android.gms.analytics, not
 * served): each builder fills a parameter map with the hit type and the fields it is given, using
 * the Measurement Protocol parameter names, and build() returns a copy of that map. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    static final String TRACKING_ID = "&tid";
    static final String HIT_TYPE = "&t";
    static final String SCREEN_NAME = "&cd";
    static final String EVENT_CATEGORY = "&ec";
    static final String EVENT_ACTION = "&ea";
    static final String EVENT_LABEL = "&el";
    static final String EVENT_VALUE = "&ev";

    protected static class HitBuilder<T extends HitBuilder<T>> {

        private final Map<String, String> params = new HashMap<>();

        protected HitBuilder(String hitType) {
            params.put(HIT_TYPE, hitType);
        }

        protected final T set(String name, String value) {
            params.put(name, value);
            return (T) this;
        }

        public T setAll(Map<String, String> values) {
            if (values != null) {
                params.putAll(values);
            }
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set(EVENT_CATEGORY, category);
        }

        public EventBuilder setAction(String action) {
            return set(EVENT_ACTION, action);
        }

        public EventBuilder setLabel(String label) {
            return set(EVENT_LABEL, label);
        }

        public EventBuilder setValue(long value) {
            return set(EVENT_VALUE, Long.toString(value));
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        public ScreenViewBuilder() {
            super("screenview");
        }
    }
}
