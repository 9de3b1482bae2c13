/*
 * Data record for one photo decoded from server replies, possibly with a nested photo list; two
 * getters build display text from its fields.
 */
package com.miriria.coc.tips.layouts.models;

import com.miriria.coc.tips.common.Keys;
import com.miriria.lib.helper.Helper;

import java.util.List;

public class Photo {

    public int id;
    public int albumId;
    public String fileName;
    public String des;
    public String desLong;
    public int voteCount;
    public int viewCount;
    public int downCount;
    public String name;
    public int parentId;
    public int categoryId;
    public String picture;
    public String picDes;
    public int nextId;
    public int prevId;

    public List<Photo> PhotoList;


    public String getName(){
        // When Helper.isNullOrEmpty accepts name, the id stands in, e.g. id 12 gives "Map #12".
        if (Helper.isNullOrEmpty(name))
            return  "Map #" + this.id;
        else
            return  name;
    }

    public String getNameWithCat(){
        // Reads the raw name field rather than getName, so a null name is printed as "null".
        return "[" + Keys.getCatNamebyId(categoryId) +"]: " + name;

    }
}
