/*
 * Application subclass that holds process-wide static state shared between activities, such as the
 * photo search cache that CommonActivity loads once, and starts the rate-prompt monitor when the
 * process starts.
 */
package com.miriria.coc.tips.common;

import android.app.Application;
import android.graphics.Bitmap;

import hotchemi.android.rate.AppRate;

import com.miriria.coc.tips.layouts.DetailActivity;
import com.miriria.coc.tips.layouts.models.Album;
import com.miriria.coc.tips.layouts.models.Photo;

import java.util.List;

public class Global extends Application {

  public static Bitmap bitmapPhoto = null;
  public static DetailActivity form = null;
  public static int ViewItemCount = 0;
  public static int ViewItemCountPromote = 0;

  public static Photo photo = null;
  public static Album album = null;
  /**
   * Stays null until first loaded, then stays set for the life of the process.
   */
  public static List<Photo> listSearch = null;

  @Override
  public void onCreate() {
    super.onCreate();
    // Once per launch, so that CommonActivity's rate prompt counts launches with the defaults.
    AppRate.with(this).monitor();
  }

}
