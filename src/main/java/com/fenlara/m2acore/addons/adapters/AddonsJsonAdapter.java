/*
 * Parses addon JSON with Gson, either one object into AddonJson or an array into an ArrayList of
 * AddonJson, creating a new Gson on each call.
 */
package com.fenlara.m2acore.addons.adapters;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenlara.m2acore.addons.models.json.AddonJson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddonsJsonAdapter {

    public AddonJson adaptFromJson(String json){

        Gson gson = new Gson();
        Type dtoType = new TypeToken<AddonJson>(){}.getType();
        return gson.fromJson(json, dtoType);


    }

    public List<AddonJson> adaptListFromJson(@NonNull String json){

        Gson gson = new Gson();
        // The TypeToken keeps the generic element type, so Gson builds AddonJson elements rather
        // than generic maps.
        Type collectionType = new TypeToken<ArrayList<AddonJson>>(){}.getType();
        return gson.fromJson(json, collectionType);
    }

}
