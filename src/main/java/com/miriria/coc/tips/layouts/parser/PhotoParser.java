/*
 * Wraps the photo endpoints of the same remote service with the album pattern: build string
 * name-value pairs, call HttpHelper.makeServiceCall, decode the body with Gson into APIResponse.
 * List methods return the decoded PhotoList or a fresh empty list, and getPhotoById, votePhoto,
 * updateDownload and favoritePhoto return the whole APIResponse or null. Reads go out as GET and
 * the vote, download and favorite calls as POST. Exceptions are caught per method and only logged
 * under the PhotoParser tag, so each caller has to cope with empty lists and null replies itself.
 */
package com.miriria.coc.tips.layouts.parser;

import android.util.Log;

import com.google.gson.Gson;
import com.miriria.coc.tips.layouts.models.APIResponse;
import com.miriria.coc.tips.layouts.models.Photo;
import com.miriria.lib.helper.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotoParser {

    /**
     * Log tag passed to every Log.v call in this class.
     */
    final static String tag = "PhotoParser";
    /** API METHOD **/
    public static List<Photo> getListPhotosAuto(int catTypeId,int categoryId, int albumId){

        // Fallback value for any failure or a reply without PhotoList.
        List<Photo> photoList = new ArrayList<Photo>();

        try{

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Each int is turned into a string by concatenation, e.g. 3 becomes "3".
            params.add(new BasicNameValuePair("catTypeId", catTypeId + ""));
            params.add(new BasicNameValuePair("categoryId", categoryId + ""));
            params.add(new BasicNameValuePair("albumId", albumId + ""));
            String url = "http://api.photoservice.example/PhotoApi/getListPhotosAutoComplete";


            // Making a request to url and getting response
            String rs = HttpHelper.makeServiceCall(url, HttpHelper.GET, params);

            Gson gson = new Gson();
            // A null or empty body decodes to null, so the PhotoList read throws and ends in the
            // catch.
            APIResponse response = gson.fromJson(rs, APIResponse.class);

            // Only a present PhotoList replaces the empty fallback.
            if (response.PhotoList != null){
                photoList = response.PhotoList;
            }

        } catch (Exception ex){
            Log.v(tag, "getListPhotosAuto: " + ex.toString());
        }

        return photoList;
    }

    /**
     * Forwards five ints unchanged, photoId and top included; no value is checked or dropped here.
     */
    public static List<Photo> getListPhotoRandom(int photoId, int albumId, int catId, int top, int catTypeId){

        List<Photo> photoList = new ArrayList<Photo>();

        try{
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("photoId", photoId + ""));
            params.add(new BasicNameValuePair("albumId", albumId + ""));
            params.add(new BasicNameValuePair("catId", catId + ""));
            params.add(new BasicNameValuePair("top", top + ""));
            params.add(new BasicNameValuePair("catTypeId", catTypeId + ""));

            String url = "http://api.photoservice.example/PhotoApi/getListPhotoRandoms";

            // Making a request to url and getting response
            String rs = HttpHelper.makeServiceCall(url, HttpHelper.GET, params);

            // Decoding and fallback follow the same steps as getListPhotosAuto.
            Gson gson = new Gson();
            APIResponse response = gson.fromJson(rs, APIResponse.class);

            if (response.PhotoList != null){
                photoList = response.PhotoList;
            }

        } catch (Exception ex){
            Log.v(tag, tag +".getListPhotoAll(): " + ex.toString());
        }

        return  photoList;
    }

    /**
     * Paged keyword search over photos.
     */
    public static List<Photo> getListPhotosSearch(String keyword, int pageIndex, int pageSize){

        List<Photo> photoList = new ArrayList<>();

        try{
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The keyword is passed without concatenation, so a null keyword stays null.
            params.add(new BasicNameValuePair("text", keyword));
            params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
            params.add(new BasicNameValuePair("pageSize", pageSize + ""));
            // catTypeId is fixed to "1", so callers cannot search another type through this
            // method.
            params.add(new BasicNameValuePair("catTypeId", "1"));

            String url = "http://api.photoservice.example/PhotoApi/getLisPhotosSearch";

            // Making a request to url and getting response
            String rs = HttpHelper.makeServiceCall(url, HttpHelper.GET, params);
            Gson gson = new Gson();
            APIResponse response = gson.fromJson(rs, APIResponse.class);

            // A missing PhotoList or any exception leaves the empty list as the result.
            if (response.PhotoList != null){
                photoList = response.PhotoList;
            }


        } catch (Exception ex){
            Log.v(tag, "AlbumParser.getListStarsSearch(): " + ex.toString());
        }

        return photoList;
    }

    /**
     * Returns the full reply so the caller can read Photo and any other fields the server set;
     * null means the request or parse failed.
     */
    public static APIResponse getPhotoById(int photoId, String deviceNumber){
        APIResponse response = null;
        try{

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("photoId", photoId + ""));
            // A null device number is sent as "null" because of the concatenation.
            params.add(new BasicNameValuePair("deviseNumber", deviceNumber + ""));
            String url = "http://api.photoservice.example/PhotoApi/getPhotoById";


            // Making a request to url and getting response
            String rs = HttpHelper.makeServiceCall(url, HttpHelper.GET, params);

            Gson gson = new Gson();
            // Gson gives null for a null or empty body, which is then returned as is.
            response = gson.fromJson(rs, APIResponse.class);



        } catch (Exception ex){
            Log.v(tag, tag +".getPhotoById(): " + ex.toString());
        }

        return response;
    }

    /**
     * Sends photoId and the device number by POST and returns the decoded reply unchecked.
     */
    public static APIResponse votePhoto(int photoId, String deviceNumber){


        APIResponse response = null;

        try{

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("photoId", photoId + ""));
            params.add(new BasicNameValuePair("deviseNumber", deviceNumber + ""));

            String url = "http://api.photoservice.example/PhotoApi/votePhoto";
            // Making a request to url and getting response
            String rs = HttpHelper.makeServiceCall(url, HttpHelper.POST, params);
            Gson gson = new Gson();
            response = gson.fromJson(rs, APIResponse.class);
        } catch (Exception ex){
            Log.v(tag, "AlbumParser.voteAlbum(): " + ex.toString());
        }

        // Callers must test for null before reading Success or errors.
        return  response;
    }

    /**
     * Posts only the photo id, with no device number, unlike the vote and favorite calls.
     */
    public static APIResponse updateDownload(int photoId){

        APIResponse response = null;

        try{

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("photoId", photoId + ""));

            String url = "http://api.photoservice.example/PhotoApi/updateDownload";
            // Making a request to url and getting response
            String rs = HttpHelper.makeServiceCall(url, HttpHelper.POST, params);
            Gson gson = new Gson();
            // The reply is not inspected here; the caller decides what Success means.
            response = gson.fromJson(rs, APIResponse.class);
        } catch (Exception ex){
            Log.v(tag, "AlbumParser.updateDownload(): " + ex.toString());
        }

        return  response;
    }

    /**
     * Same parameters and shape as votePhoto, aimed at the favorite endpoint.
     */
    public static APIResponse favoritePhoto(int photoId, String deviceNumber){

        APIResponse response = null;

        try{
            // Making a request to url and getting response
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("photoId", photoId + ""));
            params.add(new BasicNameValuePair("deviseNumber", deviceNumber + ""));
            String url = "http://api.photoservice.example/PhotoApi/favoritePhoto";

            String rs = HttpHelper.makeServiceCall(url, HttpHelper.POST, params);
            Gson gson = new Gson();
            response = gson.fromJson(rs, APIResponse.class);
        } catch (Exception ex){
            Log.v(tag, tag +".favoritePhoto(): " + ex.toString());
        }

        // Null when the request or parse failed.
        return  response;
    }

    /**
     * Unpaged request for the photos of one album.
     */
    public static List<Photo> getListPhotoByAlbum(int albumId){

        List<Photo> photoList = new ArrayList<Photo>();






        try
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // albumId is the only parameter; no paging or type filter is sent.
            params.add(new BasicNameValuePair("albumId", albumId + ""));
            String url = "http://api.photoservice.example/PhotoApi/getListPhotoByAlbumId";

            // Making a request to url and getting response
            String rs = HttpHelper.makeServiceCall(url, HttpHelper.GET, params);
            Gson gson = new Gson();
            APIResponse response = gson.fromJson(rs, APIResponse.class);

            // A reply without PhotoList leaves the empty list as the result.
            if (response.PhotoList != null){
                photoList = response.PhotoList;
            }

        } catch (Exception ex){
            Log.v(tag, tag +".getListPhotoByAlbum: " + ex.toString());
        }

        return  photoList;
    }

    /**
     * Paged listing whose album, category and type filters are optional.
     */
    public static List<Photo> getListPhotoAll(int sortType, int pageIndex, int pageSize, int albumId, int categoryId, int catTypeId){

        List<Photo> photoList = new ArrayList<Photo>();

        try{
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("sortType", sortType + ""));
            params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
            params.add(new BasicNameValuePair("pageSize", pageSize + ""));
            // Ids of zero or below mean no filter and are left out; e.g. albumId 0, categoryId 4,
            // catTypeId 2 sends sortType, pageIndex, pageSize, categoryId and catTypeId only.
            if (albumId > 0)
            params.add(new BasicNameValuePair("albumId", albumId + ""));

            if (categoryId > 0)
            params.add(new BasicNameValuePair("categoryId", categoryId + ""));

            if (catTypeId > 0)
            params.add(new BasicNameValuePair("catTypeId", catTypeId + ""));

            String url = "http://api.photoservice.example/PhotoApi/getListPhotoByAll";

            // Making a request to url and getting response
            String rs = HttpHelper.makeServiceCall(url, HttpHelper.GET, params);
            Gson gson = new Gson();
            // Same decode and fallback steps as the other list methods.
            APIResponse response = gson.fromJson(rs, APIResponse.class);

            if (response.PhotoList != null){
                photoList = response.PhotoList;
            }

        } catch (Exception ex){
            Log.v(tag, tag +".getListPhotoAll(): " + ex.toString());
        }

        return photoList;
    }

    /**
     * Device-keyed favorites with paging and an optional type filter.
     */
    public static List<Photo> getListPhotosFavorites(String deviceNumber, int pageIndex, int pageSize, int catTypeId){

        List<Photo> photoList = new ArrayList<Photo>();

        try{
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // A null device number is sent as "null" because of the concatenation.
            params.add(new BasicNameValuePair("deviseNumber", deviceNumber + ""));
            params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
            params.add(new BasicNameValuePair("pageSize", pageSize + ""));
            // Same rule as getListPhotoAll: a catTypeId of zero or below is not sent.
            if (catTypeId > 0)
                params.add(new BasicNameValuePair("catTypeId", catTypeId + ""));
            String url = "http://api.photoservice.example/PhotoApi/getListPhotosFavorites";

            // Making a request to url and getting response
            String rs = HttpHelper.makeServiceCall(url, HttpHelper.GET, params);
            Gson gson = new Gson();
            APIResponse response = gson.fromJson(rs, APIResponse.class);

            // Only a present PhotoList replaces the empty fallback.
            if (response.PhotoList != null){
                photoList = response.PhotoList;
            }

        } catch (Exception ex){
            Log.v(tag, tag +".getListPhotosFavorites(): " + ex.toString());
        }

        // Never null: either the decoded list or the empty one created above.
        return  photoList;
    }
}
