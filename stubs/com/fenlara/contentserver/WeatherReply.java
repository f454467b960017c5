/*
 * Stand-in for the app's content backend (not available): the weather reply, computed for the
 * place, unit system and language asked from the server's own climate table.
 */
package com.fenlara.contentserver;

import java.io.File;
import java.io.IOException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Properties;

/**
 * Data under weather/:
 * <ul>
 * <li>cities/*.properties: {@code country}, {@code name.<lang>} and one {@code day.N} per day from
 * today: "condition,low °C,high °C,humidity %,wind km/h,wind direction".</li>
 * <li>lang/&lt;lang&gt;.properties: day names, condition names, wind directions and the humidity
 * and wind texts. An unknown language falls back to en.</li>
 * </ul>
 * The place ("where") is a city name in any language, optionally followed by its country code.
 * The current temperature follows the hour of the day between today's low and high.
 */
class WeatherReply {

    static class Result {
        final int status;
        final String body;

        Result(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private final File dir;
    private final String baseUrl;

    WeatherReply(File dir, String baseUrl) {
        this.dir = dir;
        this.baseUrl = baseUrl;
    }

    Result build(String where, String system, String lang) throws IOException {
        if (where == null || where.trim().isEmpty()) {
            return problem(400, "missing place");
        }
        if (!"metric".equals(system) && !"imperial".equals(system)) {
            return problem(400, "unknown unit system: " + system);
        }
        boolean imperial = system.equals("imperial");
        Properties city = findCity(where);
        if (city == null) {
            return problem(404, "unknown place: " + where);
        }
        Properties texts = texts(lang);
        String language = texts.getProperty("language");

        ZonedDateTime now = ZonedDateTime.now();
        String[] dayNames = texts.getProperty("days").split(",");
        int today = now.getDayOfWeek().getValue() % 7;  // 0 = Sunday
        String cityName = city.getProperty("name." + language, city.getProperty("name.en"));

        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<xml_api_reply version=\"1\">\n<weather>\n");
        xml.append(" <forecast_information>\n");
        element(xml, "city", cityName + ", " + city.getProperty("country"));
        element(xml, "postal_code", where.trim());
        element(xml, "forecast_date", now.toLocalDate().toString());
        element(xml, "current_date_time", now.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        element(xml, "unit_system", imperial ? "US" : "SI");
        xml.append(" </forecast_information>\n");

        Day current = day(city, 0);
        double hour = now.getHour() + now.getMinute() / 60.0;
        double currentC = current.lowC + (current.highC - current.lowC) * dailyCurve(hour);
        xml.append(" <current_conditions>\n");
        element(xml, "dayOfTheWeek", dayNames[today].trim());
        element(xml, "condition", conditionName(texts, current.condition));
        element(xml, "temp", String.valueOf(temperature(currentC, imperial)));
        element(xml, "humidity", texts.getProperty("humidity").replace("{0}", String.valueOf(current.humidity)));
        element(xml, "icon", iconUrl(current.condition));
        long wind = imperial ? Math.round(current.windKmh * 0.621371) : current.windKmh;
        element(xml, "wind_condition", texts.getProperty("wind")
                .replace("{0}", texts.getProperty("dir." + current.windDirection, current.windDirection))
                .replace("{1}", String.valueOf(wind))
                .replace("{2}", texts.getProperty(imperial ? "wind.unit.imperial" : "wind.unit.metric")));
        xml.append(" </current_conditions>\n");

        for (int i = 0; city.getProperty("day." + i) != null; i++) {
            Day day = day(city, i);
            xml.append(" <forecast_conditions>\n");
            element(xml, "dayOfTheWeek", dayNames[(today + i) % 7].trim());
            element(xml, "low", String.valueOf(temperature(day.lowC, imperial)));
            element(xml, "high", String.valueOf(temperature(day.highC, imperial)));
            element(xml, "icon", iconUrl(day.condition));
            element(xml, "condition", conditionName(texts, day.condition));
            xml.append(" </forecast_conditions>\n");
        }
        xml.append("</weather>\n</xml_api_reply>\n");
        return new Result(200, xml.toString());
    }

    /** 0 at 05:00, rising to 1 at 15:00, falling back to 0 by 05:00 the next day. */
    private static double dailyCurve(double hour) {
        if (hour >= 5 && hour < 15) {
            return 0.5 - 0.5 * Math.cos(Math.PI * (hour - 5) / 10);
        }
        double sinceTop = (hour - 15 + 24) % 24;
        return 0.5 + 0.5 * Math.cos(Math.PI * sinceTop / 14);
    }

    private static long temperature(double celsius, boolean imperial) {
        return Math.round(imperial ? celsius * 9 / 5 + 32 : celsius);
    }

    private String iconUrl(String condition) {
        return baseUrl + "/img/weather/" + condition + ".png";
    }

    private static String conditionName(Properties texts, String condition) {
        return texts.getProperty("condition." + condition, condition);
    }

    private Properties findCity(String where) throws IOException {
        String asked = normalise(where);
        File[] files = new File(dir, "cities").listFiles((d, name) -> name.endsWith(".properties"));
        if (files == null) {
            return null;
        }
        for (File file : files) {
            Properties city = ContentServer.readProperties(file);
            String country = normalise(city.getProperty("country", ""));
            for (String key : city.stringPropertyNames()) {
                if (key.startsWith("name.")) {
                    String name = normalise(city.getProperty(key));
                    if (asked.equals(name) || asked.equals(name + " " + country)) {
                        return city;
                    }
                }
            }
        }
        return null;
    }

    private static String normalise(String text) {
        return text.replace(',', ' ').trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    private Properties texts(String lang) throws IOException {
        String language = lang == null ? "" : lang.trim().split("[-_]")[0].toLowerCase(Locale.ROOT);
        File file = new File(dir, "lang/" + language + ".properties");
        if (language.isEmpty() || !file.isFile()) {
            language = "en";
            file = new File(dir, "lang/en.properties");
        }
        Properties texts = ContentServer.readProperties(file);
        texts.setProperty("language", language);
        return texts;
    }

    private static Day day(Properties city, int index) throws IOException {
        String[] fields = city.getProperty("day." + index).split(",");
        if (fields.length != 6) {
            throw new IOException("Bad climate row day." + index + " for " + city.getProperty("name.en"));
        }
        Day day = new Day();
        day.condition = fields[0].trim();
        day.lowC = Integer.parseInt(fields[1].trim());
        day.highC = Integer.parseInt(fields[2].trim());
        day.humidity = Integer.parseInt(fields[3].trim());
        day.windKmh = Integer.parseInt(fields[4].trim());
        day.windDirection = fields[5].trim();
        return day;
    }

    private static class Day {
        String condition;
        int lowC;
        int highC;
        int humidity;
        int windKmh;
        String windDirection;
    }

    private static Result problem(int status, String cause) {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xml_api_reply version=\"1\">\n<weather>\n");
        element(xml, "problem_cause", cause);
        xml.append("</weather>\n</xml_api_reply>\n");
        return new Result(status, xml.toString());
    }

    private static void element(StringBuilder xml, String name, String data) {
        String escaped = data.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        xml.append("  <").append(name).append(" data=\"").append(escaped).append("\"/>\n");
    }
}
