/*
 * Wraps the album endpoints of a remote photo service as static synchronous calls. Each method
 * packs its arguments as string name-value pairs, sends them through HttpHelper.makeServiceCall
 * (GET for reads, POST for vote and favorite), and decodes the returned body into APIResponse with
 * Gson. List methods return the decoded AlbumList or a fresh empty list, while the detail, vote
 * and favorite methods return the whole APIResponse or null. Exceptions are caught inside each
 * method and only logged, so callers receive these fallback values instead of an error.
 */
package com.miriria.coc.tips.layouts.parser;

import android.util.Log;

import com.google.gson.Gson;
import com.miriria.coc.tips.layouts.models.APIResponse;
import com.miriria.coc.tips.layouts.models.Album;
import com.miriria.lib.helper.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AlbumParser {

    /**
     * Log tag; each message repeats it in front of the method name.
     */
    final static String tag = "AlbumParser";

    /** API METHOD **/
    public static List<Album> getListAlbumByCatId(int _catId){
        // Starts empty so a failed request, a failed parse or a missing AlbumList still yields a
        // non-null list.
        List<Album> listAlbums = new ArrayList<>();

        try{
            // Making a request to url and getting response
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Ints become strings by concatenation, e.g. catId 7 is sent as "7".
            params.add(new BasicNameValuePair("catId", _catId + ""));
            String url = "http://api.photoservice.example/PhotoApi/getListAlbumsByCatId";


            String rs = HttpHelper.makeServiceCall(url, HttpHelper.GET, params);
            Gson gson = new Gson();
            // A null or empty body decodes to null, so the AlbumList read below throws and ends in
            // the catch.
            APIResponse response = gson.fromJson(rs, APIResponse.class);

            // When the reply has no AlbumList key, the null default from APIResponse remains and
            // the empty list is kept.
            if (response.AlbumList != null){
                listAlbums = response.AlbumList;
            }


        } catch (Exception ex){
            // Verbose log only; the caller cannot tell a failure from a genuinely empty result.
            Log.v(tag, tag +".getListAlbumByCatId(): " + ex.toString());
        }

        return  listAlbums;
    }

    /**
     * Paged listing across all categories; sortType, pageIndex and pageSize are forwarded
     * unchanged, with no range checks here.
     */
    public static List<Album> getListAlbumAll(int sortType, int pageIndex, int pageSize){
        List<Album> listAlbums = new ArrayList<>();

        try{
            // Making a request to url and getting response
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("sortType", sortType + ""));
            params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
            params.add(new BasicNameValuePair("pageSize", pageSize + ""));
            String url = "http://api.photoservice.example/PhotoApi/getListAlbumByAll";

            // Same request, decode and fallback steps as getListAlbumByCatId, with three paging
            // pairs instead of one.
            String rs = HttpHelper.makeServiceCall(url, HttpHelper.GET, params);
            Gson gson = new Gson();
            APIResponse response = gson.fromJson(rs, APIResponse.class);

            if (response.AlbumList != null){
                listAlbums = response.AlbumList;
            }


        } catch (Exception ex){
            Log.v(tag, tag +".getListAlbumAll(): " + ex.toString());
        }

        return listAlbums;
    }


    /**
     * Favorites are looked up by the device number plus paging values.
     */
    public static List<Album> getListAlbumFavorites(String deviceNumber, int pageIndex, int pageSize){
        List<Album> listAlbums = new ArrayList<>();

        try{
            // Making a request to url and getting response
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // A null device number is sent as the text "null" because of the concatenation; the
            // key deviseNumber is the same one every device-keyed call in both parsers uses.
            params.add(new BasicNameValuePair("deviseNumber", deviceNumber + ""));
            params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
            params.add(new BasicNameValuePair("pageSize", pageSize + ""));
            String url = "http://api.photoservice.example/PhotoApi/getListAlbumFavorites";

            String rs = HttpHelper.makeServiceCall(url, HttpHelper.GET, params);
            Gson gson = new Gson();
            APIResponse response = gson.fromJson(rs, APIResponse.class);

            if (response.AlbumList != null){
                listAlbums = response.AlbumList;
            }


        } catch (Exception ex){
            Log.v(tag, tag +".getListAlbumFavorites(): " + ex.toString());
        }

        return listAlbums;
    }

    /**
     * Paged form of getListAlbumByCatId, sending catId together with pageIndex and pageSize.
     */
    public static List<Album> getListAlbumByCatIdPaging(int catId, int pageIndex, int pageSize){
        List<Album> listAlbums = new ArrayList<>();

        try{
            // Making a request to url and getting response
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("catId", catId + ""));
            params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
            params.add(new BasicNameValuePair("pageSize", pageSize + ""));
            String url = "http://api.photoservice.example/PhotoApi/getListAlbumsByCatIdPaging";

            String rs = HttpHelper.makeServiceCall(url, HttpHelper.GET, params);
            Gson gson = new Gson();
            APIResponse response = gson.fromJson(rs, APIResponse.class);

            // An empty page comes back as an empty list, which is also what any failure returns.
            if (response.AlbumList != null){
                listAlbums = response.AlbumList;
            }


        } catch (Exception ex){
            Log.v(tag, tag +".getListAlbumByCatIdPaging(): " + ex.toString());
        }

        return  listAlbums;
    }

    /**
     * Paged text search over albums.
     */
    public static List<Album> getListAlbumSearch(String text, int pageIndex, int pageSize){
        List<Album> listAlbums = new ArrayList<>();

        try{
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Unlike the numeric arguments, text is passed without concatenation, so a null stays
            // null instead of becoming "null".
            params.add(new BasicNameValuePair("text", text));
            params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
            params.add(new BasicNameValuePair("pageSize", pageSize + ""));

            String url = "http://api.photoservice.example/PhotoApi/getListsAlbumSearch";

            // Making a request to url and getting response
            String rs = HttpHelper.makeServiceCall(url, HttpHelper.GET, params);
            Gson gson = new Gson();
            APIResponse response = gson.fromJson(rs, APIResponse.class);

            if (response.AlbumList != null){
                listAlbums = response.AlbumList;
            }


        } catch (Exception ex){
            Log.v(tag, tag +".getListAlbumSearch(): " + ex.toString());
        }

        return  listAlbums;
    }


    /**
     * Returns the whole reply rather than a list, so callers can read Album together with the
     * other fields the server set.
     */
    public static APIResponse getAlbumDetailsById(int albumId, String deviceNumber){

        // Stays null if anything in the try throws, and also when the body decodes to null.
        APIResponse response = null;

        try{
            // Making a request to url and getting response
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("albumId", albumId + ""));
            // Sends the device number with the album id, as the vote and favorite calls also do.
            params.add(new BasicNameValuePair("deviseNumber", deviceNumber + ""));
            String url = "http://api.photoservice.example/PhotoApi/getAlbumById";

            String rs = HttpHelper.makeServiceCall(url, HttpHelper.GET, params);
            Gson gson = new Gson();
            response = gson.fromJson(rs, APIResponse.class);

        } catch (Exception ex){
            Log.v(tag, tag +".getAlbumDetailsById(): " + ex.toString());
        }

        // Callers must check for null before reading any field.
        return  response;
    }

    /**
     * Sends albumId and the device number by POST and returns the decoded reply unchecked.
     */
    public static APIResponse voteAlbum(int albumId, String deviceNumber){

        APIResponse response = null;

        try{
            // Making a request to url and getting response
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("albumId", albumId + ""));
            params.add(new BasicNameValuePair("deviseNumber", deviceNumber + ""));
            String url = "http://api.photoservice.example/PhotoApi/voteAlbum";

            // POST here and in favoriteAlbum, while every read in this class uses GET.
            String rs = HttpHelper.makeServiceCall(url, HttpHelper.POST, params);
            Gson gson = new Gson();
            response = gson.fromJson(rs, APIResponse.class);
        } catch (Exception ex){
            Log.v(tag, tag +".voteAlbum(): " + ex.toString());
        }

        // Null means the request or parse failed; otherwise Success and errors report the server's
        // answer.
        return  response;
    }

    /**
     * Same parameters and shape as voteAlbum, aimed at the favorite endpoint.
     */
    public static APIResponse favoriteAlbum(int albumId, String deviceNumber){

        APIResponse response = null;

        try{
            // Making a request to url and getting response
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("albumId", albumId + ""));
            params.add(new BasicNameValuePair("deviseNumber", deviceNumber + ""));
            String url = "http://api.photoservice.example/PhotoApi/favoriteAlbum";

            String rs = HttpHelper.makeServiceCall(url, HttpHelper.POST, params);
            Gson gson = new Gson();
            response = gson.fromJson(rs, APIResponse.class);
        } catch (Exception ex){
            Log.v(tag, tag +".favoriteAlbum(): " + ex.toString());
        }

        // As with voteAlbum, a null return must be handled by the caller.
        return  response;
    }
}
