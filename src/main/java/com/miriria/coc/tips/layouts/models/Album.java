/*
 * Plain data record for one album, filled by Gson from server replies through APIResponse.
 */
package com.miriria.coc.tips.layouts.models;

public class Album {

    public int id;
    public int categoryId;
    public String name;
    public String picture;
    public String des;
    public int photoCount;
    public int voteCount;
    public int starId;
    public int viewCount;
    public String thumb;
}
