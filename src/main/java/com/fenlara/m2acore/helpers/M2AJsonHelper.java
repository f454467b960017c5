package com.fenlara.m2acore.helpers;

import com.google.gson.Gson;

import java.util.List;

public class M2AJsonHelper {

    /**
     * The items as a JSON array, for example [{"title":"POI#1",...}]. Null fields are left out.
     * Callers splice the result into JavaScript as an array literal.
     */
    public static String buildJsonStringFromItems(List<?> items) {
        return new Gson().toJson(items);
    }
}
