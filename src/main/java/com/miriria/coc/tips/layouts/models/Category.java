/*
 * Plain data record for one category, filled by Gson through APIResponse.
 */
package com.miriria.coc.tips.layouts.models;

public class Category {

    public int id;
    public int parentId;
    public String name;
    public String picture;
    public int sortId;
    public int albumCount;
    public String thumb;
}
