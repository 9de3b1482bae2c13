/*
 * Plain data record for one star entry, filled by Gson through APIResponse.
 */
package com.miriria.coc.tips.layouts.models;

public class Star {

    public int id;
    public String name;
    public String picture;
    public String des;
    public int voteCount;
    public int albumCount;
    public int viewCount;
    public String thumb;


}
