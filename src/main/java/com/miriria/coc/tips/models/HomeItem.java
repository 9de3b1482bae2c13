/*
 * Plain data holder with public, mutable fields and no behavior.
 */
package com.miriria.coc.tips.models;

public class HomeItem {
    public int id;
    public String name;
    public String des;
    public int imgResId;
    public String packageName;
}
