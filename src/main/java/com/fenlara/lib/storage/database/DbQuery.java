/*
 * Holds SQL templates for searching lookuptable and a Builder that fills them with String.format.
 * A free-text search is built as two queries: one matches title or summary, the other matches the
 * linked item's city, street or country. buildUnionBetweenQueries joins them with UNION, and both
 * select the same aliased column list so the union lines up. The search text is inserted into the
 * SQL with its single quotes doubled.
 */
package com.fenlara.lib.storage.database;

public class DbQuery {

    public static final String SELECT_LOOKUPTABLE_FIELDS = "l.key AS key, l.parentkey AS parentkey, l.depth AS depth, l.title AS title, l.type AS type, l.style AS style, l.summary AS summary, l.iconSquare AS iconSquare, l.iconMap AS iconMap, l.iconFull AS iconFull, l.latitude AS latitude, l.longitude AS longitude, l.altitude AS altitude, l.rating AS rating, l.nimages as nimages, l.naudios as naudios, l.nvideos AS nvideos, l.startdate as startdate, l.enddate as enddate, l.expiration as expiration, l.position as position, l.isfave as isfave, l.augmentedReality as augmentedReality, l.availabilityStatus as availabilityStatus, l.externalId as externalId";

    /**
     * The same lookuptable columns without the l. prefix or aliases, leaving out depth.
     */
    public static final String SELECT_LOOKUPTABLE_FIELDS_BASE_ITEM = "key, parentkey, title, type, style, summary, iconSquare, iconMap, iconFull, latitude, longitude, altitude, rating, nimages, naudios, nvideos, startdate, enddate, expiration, position, isfave, augmentedReality, availabilityStatus, externalId";

    /**
     * %% becomes a literal %, so a search for ab yields title LIKE '%ab%'; DISTINCT plus group by
     * l.title returns one row per title.
     */
    public static final String QUERY_TOTAL_SEARCH_FROM_TITLE_AND_SUMMARY = "SELECT DISTINCT %s FROM %s AS l WHERE title LIKE '%%%s%%' OR summary LIKE '%%%s%%' group by (l.title)";

    /**
     * Joins item on item.key = l.key. The format takes the item table twice for the ON clause,
     * then a table, a column and the text for each of the three LIKE tests.
     */
    public static final String QUERY_SEARCH_FROM_LOCATION = "SELECT %s FROM %s AS l JOIN %s ON %s.%s = l.key WHERE %s.%s LIKE '%%%s%%' OR %s.%s LIKE '%%%s%%' OR %s.%s LIKE '%%%s%%' group by (l.title)";

    /**
     * UNION also removes rows returned by both queries.
     */
    public static final String QUERY_SEARCH_TO_UNION = "%s UNION %s";

    public static class Builder {

        public static String buildUnionBetweenQueries(String titleSearchQuery, String locationSearchQuery) {
            return String.format(DbQuery.QUERY_SEARCH_TO_UNION, titleSearchQuery, locationSearchQuery);
        }

        public static String buildQueryForTotalSearch_FromTitleAndSummary(String searchText) {
            // Quotes are doubled first, so o'k becomes o''k inside '%o''k%'; the same text fills
            // both LIKE slots.
            String escapedText = escapeQuotes(searchText);
            return String.format(QUERY_TOTAL_SEARCH_FROM_TITLE_AND_SUMMARY, SELECT_LOOKUPTABLE_FIELDS, "lookuptable", escapedText, escapedText);
        }

        public static String buildQueryForTotalSearch_FromLocation(String searchText) {
            String escapedText = escapeQuotes(searchText);
            String table = "lookuptable";
            String columnKey = "key";
            String item = "item";
            String columnCity = "city";
            String columnStreet = "street";
            String columnCountry = "country";
            return String.format(QUERY_SEARCH_FROM_LOCATION, SELECT_LOOKUPTABLE_FIELDS, table, item, item, columnKey, item, columnCity, escapedText, item, columnStreet, escapedText, item, columnCountry, escapedText);
        }

        // Doubles single quotes so the text can sit inside an SQL string literal
        private static String escapeQuotes(String text) {
            return text == null ? null : text.replace("'", "''");
        }
    }
}
