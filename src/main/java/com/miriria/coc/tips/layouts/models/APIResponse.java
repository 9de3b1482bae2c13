/*
 * Holds one decoded server reply; Gson fills only the keys the reply contains, so absent ones keep
 * the false, empty, null or zero defaults set here.
 */
package com.miriria.coc.tips.layouts.models;

import java.util.List;

public class APIResponse {

    public Boolean Success = false;
    public Boolean isFavorite = false;
    public Boolean isVote = false;
    public String errors = "";

    public List<Category> CatList = null;
    public List<Album> AlbumList = null;
    public List<Photo> PhotoList = null;
    public List<Star> StarList = null;

    public Star Star = null;
    public Album Album = null;
    public Photo Photo = null;

    public int prevId = 0;
    public int nextId = 0;

}
