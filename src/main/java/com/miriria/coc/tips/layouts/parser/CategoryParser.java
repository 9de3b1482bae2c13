/*
 * Fetches the category list under parent id 6 from the photo service with a GET request, parses
 * the JSON body with Gson into APIResponse and returns its CatList. Any exception thrown by the
 * request or the parsing is logged and yields the empty list, so callers get a list and never
 * null.
 */
package com.miriria.coc.tips.layouts.parser;

import android.util.Log;

import com.google.gson.Gson;
import com.miriria.coc.tips.layouts.models.APIResponse;
import com.miriria.coc.tips.layouts.models.Category;
import com.miriria.lib.helper.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CategoryParser {

    final static String tag = "CategoryParser";



    public static List<Category> getListCategories() {
        List<Category> listCategories = new ArrayList<>();

        try{
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("parentId", "6"));
            // Making a request to url and getting response
            String url = "http://api.photoservice.example/PhotoApi/getListCategories";

            String rs = HttpHelper.makeServiceCall(url, HttpHelper.GET, params);
            Gson gson = new Gson();
            APIResponse response = gson.fromJson(rs, APIResponse.class);

            // Gson leaves CatList null when the JSON lacks that field; keeping the default empty
            // list in that case still avoids returning null.
            if (response.CatList != null){
                listCategories = response.CatList;
            }

        } catch (Exception ex){
            Log.v(tag, "AlbumParser.getListAlbumSearch(): " + ex.toString());
        }

        return  listCategories;
    }
}
