/*
 * Holds the app's shared constants and static helpers, all reached as Keys.X without an instance.
 * The constants cover server addresses, navigation, action, sort and category codes, and ad
 * switches. Ad and promotion gating runs on counters in Global and flags stored through
 * SharedPreferencesUtil. Install and rating prompts are built with MaterialDialog and end in
 * goAppInStore or goAppsStore when the positive button is pressed. Other helpers work out grid
 * columns from the screen width, share a bitmap or set it as wallpaper, check folders, find MIME
 * types and content URIs, and map category ids to labels and folder names. Many helpers that touch
 * dialogs, files or the system catch their own exceptions, often including OutOfMemoryError, and
 * return a default such as false, null or 1 instead of throwing.
 */
package com.miriria.coc.tips.common;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.crash.FirebaseCrash;
import com.miriria.coc.tips.R;
import com.miriria.coc.tips.layouts.utils.DeviceUuidFactory;
import com.miriria.lib.helper.Function;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Every member is static, so callers use Keys.X directly and nothing in the class holds
 * per-instance state.
 */
public class Keys {

    /**
     * Base server address; both the album folder below and the download URL from
     * getUrlFileDownload are built by appending paths to it, so changing it moves both.
     */
    public static final String Domain = "http://api.photohost.example";
    public final static String Folder_Name_ImgAlbum = Domain + "/Resource/FileUploads/Photos/Albums/";
    /**
     * Starts with "&", so it can only be appended to a URL that already carries a "?" query
     * string.
     */
    public static final String Quality = "&quality=60";
    /**
     * Publisher name used in the share text, in showMoreAPP's publisher search and as the search
     * term given to goAppsStore.
     */
    public static final String DevName = "SampleStudio";
    /**
     * Read only by goAppsStore's web fallback, which opens the developer page by this id instead
     * of by name.
     */
    public static final String DevID = "YOUR_DEVELOPER_ID";
    /**
     * Same package string that showClashMapApp writes out as a literal, so editing this constant
     * does not change that call.
     */
    public static final String ClashMaps = "com.nqg.game.ClashOfClansMaps";
    /**
     * Same package string that showCraftingToolApp writes out as a literal, so the two must be
     * kept in step by hand.
     */
    public static final String AppCraftingPackage = "com.nqg.app.MineCraft.Guide";

    /**
     * Navigation codes 1 to 8; the GoApp and GoGame codes below continue at 10 to 20, so the three
     * groups never share a value.
     */
    public static final int GoActivityMap = 0x01;
    public static final int GoActivityMods = 0x02;
    public static final int GoActivitySkins = 0x03;
    public static final int GoActivityTPs = 0x04;
    public static final int GoActivityInstallGuide = 0x05;
    public static final int GoActivityMoreApp = 0x06;
    public static final int GoActivityCraftingApp = 0x07;
    public static final int GoActivityMapApp = 0x08;

    public static final int GoAppMore = 10;
    public static final int GoAppClashToolkit = 11;
    public static final int GoAppClashWp = 12;
    public static final int GoAppMoreHome = 13;
    public static final int GoAppClashRoyale = 14;
    public static final int GoAppCSGO = 15;
    public static final int GoAppMcpeMap = 16;

    public static final int GoGameGibbet = 17;
    public static final int GoGameKissBall = 18;
    public static final int GoGameFatyNinja = 19;
    public static final int GoGameTempleBreak = 20;

    public static final String folderName = "games/com.mojang";
    public static final int CatTypeId = 15;

    /**
     * Sort codes produced by getSortType from a label's text.
     */
    public static final int SortNew = 1;
    public static final int SortOld = 2;
    public static final int SortVote = 3;
    public static final int SortView = 4;
    public static final int SortDown = 5;
    public static final int SortRandom = 6;

    /**
     * Compile-time ad switches; with isADS false, checkIsAds and checkAdsInter both return false.
     */
    public static final Boolean isADSInterClick = true;
    public static final Boolean isADS = true;
    public static final Boolean isADSInGrid = true;

    //region Download

    public static final int ActionDownloadImg = 1;
    /**
     * Action codes 1 to 5, starting with ActionDownloadImg above, reuse the values of
     * GoActivityMap through GoActivityInstallGuide, so a code only has meaning alongside the group
     * it came from.
     */
    public static final int ActionSetWP = 2;
    public static final int ActionView = 3;
    public static final int ActionDownloadMap = 4;
    public static final int ActionShowWeb = 5;

    //endregion

    public static final int MaxAdsCount = 2;
    public static final int Max_Page_Scroll = 100;
    /**
     * Category ids that getCatNameMinPE, getCatNamebyId and getFolderMinPE turn into labels and
     * folder names.
     */
    public static final int CatMap = 82;
    public static final int CatMods = 83;
    public static final int CatSkins = 84;
    public static final int CatTPs = 85;
    public static final int CatInstallGuide = 86;

    /**
     * Ads show only when the isADS switch is on and the stored remove-ads preference is not set;
     * the preference is read again on each call, so a change takes effect at the next check.
     */
    public static boolean checkIsAds(Context context) {
        if (!Keys.isADS) {
            return false;
        }
        return !SharedPreferencesUtil.getRemoveAds(context);
    }

    /**
     * Labels must match exactly and case-sensitively; any other text, such as "newest", keeps
     * SortNew, and a null text throws NullPointerException at the first equals. The labels are
     * distinct, so at most one branch changes the type.
     */
    public static int getSortType(String text) {
        int type = SortNew;
        if (text.equals("Newest"))
            type = SortNew;
        if (text.equals("Oldest"))
            type = SortOld;
        if (text.equals("Voted"))
            type = SortVote;
        if (text.equals("Viewed"))
            type = SortView;
        if (text.equals("Downloaded"))
            type = SortDown;
        if (text.equals("Random"))
            type = SortRandom;
        return type;
    }

    /**
     * Counts every call, even when ads are off, and returns true once the count passes MaxAdsCount
     * (2). Starting from 0, calls 1 and 2 return false and call 3 returns true, so an interstitial
     * is due on every third call.
     */
    public static Boolean checkAdsInter() {
        Global.ViewItemCount++;
        if (!isADS) {
            return false;
        }

        if (Global.ViewItemCount > MaxAdsCount) {
            // Resetting only when an ad is due makes the counter measure calls since the last
            // interstitial.
            Global.ViewItemCount = 0;
            return true;
        }
        return false;
    }

    /**
     * Integer division truncates before Math.round sees the value, e.g. 1080 / 200 gives 5, not
     * 5.4. Below 600 px the result is always 2, e.g. 480 gives imageWidth 240 and 2 columns. A
     * width of 1, or imgWidth 0 on a wide screen, divides by zero, and the catch returns 1.
     */
    public static int getColumnForGrid(Context context, int imgWidth) {
        try {
            int screenWidth = Function.getScreenW(context);
            int colNumber = 2;
            int imageWidth = imgWidth;
            if (screenWidth < 600) {
                imageWidth = Math.round(screenWidth / 2);
            }
            colNumber = Math.round(screenWidth / imageWidth);
            // Zero comes up when imageWidth is wider than the screen, e.g. 700 on a 640 px screen
            // gives 640 / 700 = 0, which is raised to one column.
            if (colNumber == 0) {
                colNumber = 1;
            }
            return colNumber;
        } catch (Exception ex) {
            return 1;
        }
    }

    /**
     * Same calculation as getColumnForGrid with a fixed 200 px image width: 1080 gives 5 columns
     * and 720 gives 3, while 480 is below 600, halves to 240 and gives 2. A width of 0 or 1 halves
     * to 0, divides by zero and falls into the catch, which returns 1.
     */
    public static int getColumnForGridDefault(Context context) {
        try {
            int screenWidth = Function.getScreenW(context);
            int colNumber = 2;
            int imageWidth = 200;
            if (screenWidth < 600) {
                imageWidth = Math.round(screenWidth / 2);
            }
            colNumber = Math.round(screenWidth / imageWidth);
            if (colNumber == 0) {
                colNumber = 1;
            }
            return colNumber;
        } catch (Exception ex) {
            return 1;
        }
    }

    /**
     * With id 7 and "a.jpg", appends "/photoapi/downFile?albumId=7&fileName=a.jpg" to Domain.
     * fileName is inserted unencoded, so a name containing spaces, "&" or "#" must already be
     * URL-encoded by the caller.
     */
    public static String getUrlFileDownload(int id, String fileName) {
        String query = "?albumId=" + id + "&fileName=" + fileName;
        return Keys.Domain + "/photoapi/downFile" + query;
    }

    /**
     * For id 12 the result ends in "/Albums/12/"; the trailing slash lets a file name be appended
     * directly.
     */
    public static String getFolderPhoto(int id) {
        return Keys.Folder_Name_ImgAlbum + id + "/";
    }

    /**
     * Builds a new DeviceUuidFactory on every call and returns its getDeviceUuid result as UUID
     * text.
     */
    public static String getDeviceNumber(Context context) {
        DeviceUuidFactory dm = new DeviceUuidFactory(context);
        return dm.getDeviceUuid().toString();
    }

    /**
     * Saves the bitmap into the MediaStore image collection and shares the resulting content URI
     * through a chooser, with a subject and text naming the title, the app's store page and the
     * publisher page. Each call adds a new gallery entry. A null bitmap, a failed insert or any
     * exception ends the call with nothing shared and nothing reported.
     */
    public static void share(Context context, Bitmap capture, String title) {
        if (capture == null)
            return;
        try {
            ContentResolver cr = context.getContentResolver();
            // insertImage returns null when the image row cannot be written, which is checked
            // next.
            String url = MediaStore.Images.Media.insertImage(cr, capture, "Nur", null);
            if (url == null)
                return;
            Uri imageUri = Uri.parse(url);
            if (imageUri == null)
                return;


            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String text = "Here is the Coc Map : " + title;
            text = text + "\n\nFrom app https://play.google.com/store/apps/details?id=" + context.getPackageName();
            text = text + "\n\nFrom develper https://play.google.com/store/apps/developer?id=" + Keys.DevName;

            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Coc Map " + title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            // createChooser shows the target picker on every share instead of reusing a remembered
            // default app.
            context.startActivity(Intent.createChooser(shareIntent, "Share via"));

        } catch (Exception ex) {

        }
    }

    //region Action
    public static boolean setWallpaper(Bitmap bmp, Context context) {
        // Returns true only after setBitmap completes; any failure, such as an IOException from
        // setBitmap, is logged under the "setWallpaper" tag and turned into false.
        try {
            Context appContext = context.getApplicationContext();
            // The manager is obtained from the application context rather than the caller's
            // context.
            WallpaperManager wm = WallpaperManager.getInstance(appContext);
            wm.setBitmap(bmp);
            return true;
        } catch (Exception ex) {
            Log.e("setWallpaper", ex.toString());
            return false;
        }
    }

//endregion

    public static void goAppInStore(Context context, String appName) {
        // The market scheme opens the installed store app. Only ActivityNotFoundException, meaning
        // nothing handles that scheme, leads to the web-page fallback; other exceptions from the
        // first attempt reach the caller, and a failing fallback is ignored.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
        } catch (ActivityNotFoundException anfe) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
            } catch (Exception ex1) {
            }
        }
    }

    /**
     * The first attempt searches the store by the publisher name passed in, but the web fallback
     * ignores appName and opens the developer page by DevID.
     */
    public static void goAppsStore(Context context, String appName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + appName)));
        } catch (ActivityNotFoundException anfe) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=" + Keys.DevID)));
            } catch (Exception ex1) {
            }
        }
    }

    /**
     * title is used both as the dialog title and as the format argument of confirm_open_app. Only
     * the positive button opens the store page for packageStr; the negative button and dismissal
     * do nothing. Errors while building or showing, including OutOfMemoryError, are swallowed.
     */
    public static void openApp(final Context ctx, final String title, final String packageStr) {
        try {
            new MaterialDialog.Builder(ctx)
                    .iconRes(R.drawable.ic_file_download_black_24dp)
                    .limitIconToDefaultSize()
                    .title(title)
                    .content(String.format(ctx.getString(R.string.confirm_open_app), title))
                    .positiveText(ctx.getString(R.string.get_app))
                    .negativeText(ctx.getString(R.string.no_thanks))
                    .negativeColor(Color.GRAY)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            goAppInStore(ctx, packageStr);
                        }
                    })
                    .show();
        } catch (OutOfMemoryError exo) {

        } catch (Exception ex) {

        }

    }

    /**
     * Unlike openApp this has no catch, so a failure while building or showing the dialog reaches
     * the caller. The title only appears inside the formatted heading, there is no body text, and
     * the negative button keeps its default color.
     */
    public static void openApp2(final Context context, String title, final String packageStr, int iconRes) {
        new MaterialDialog.Builder(context)
                .iconRes(iconRes)
                .limitIconToDefaultSize()
                .title(String.format(context.getString(R.string.confirm_open_app), title))
                .positiveText(context.getString(R.string.get_app))
                .negativeText(context.getString(R.string.no_thanks))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        goAppInStore(context, packageStr);
                    }
                })
                .show();
    }

    //region more App +Ads

    public static void showRateUs(final Context ctx) {
        // Positive opens this app's own store page, found through getPackageName; "later" and
        // dismissal store nothing.
        try {
            new MaterialDialog.Builder(ctx)
                    .iconRes(R.drawable.ic_thumb_up_black_24dp)
                    .limitIconToDefaultSize()
                    .title(ctx.getString(R.string.rate_us))
                    .content(ctx.getString(R.string.str_rate_content))
                    .positiveText(ctx.getString(R.string.rate_this_app))
                    .negativeText(ctx.getString(R.string.later))
                    .negativeColor(Color.GRAY)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Written before the store opens, so the flag is stored even when
                            // goAppInStore cannot open anything.
                            SharedPreferencesUtil.saveBool(ctx, "has_open_rate_app", true);
                            goAppInStore(ctx, ctx.getPackageName());

                        }
                    })
                    .show();
        } catch (OutOfMemoryError exo) {

        } catch (Exception ex) {

        }
    }

    /**
     * Positive runs a store search by DevName, falling back to the developer page when no store
     * app is installed.
     */
    public static void showMoreAPP(final Context ctx) {
        try {
            new MaterialDialog.Builder(ctx)
                    .iconRes(R.drawable.ic_file_download_black_24dp)
                    .limitIconToDefaultSize()
                    .title(ctx.getString(R.string.more_app))
                    .content(ctx.getString(R.string.str_moreapp_content))
                    .positiveText(ctx.getString(R.string.get_more_app))
                    .negativeText(ctx.getString(R.string.later))
                    .negativeColor(Color.GRAY)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            goAppsStore(ctx, Keys.DevName);
                        }
                    })
                    .show();
        } catch (OutOfMemoryError exo) {

        } catch (Exception ex) {

        }
    }

    public static void showCraftingToolApp(final Context context) {
        // A new DialogAds is created on each call and given the title, package and icon; the same
        // holds for the three helpers below.
        DialogAds ads = new DialogAds(context);
        ads.showApp(context, "Crafting Guide", "com.nqg.app.MineCraft.Guide", R.drawable.ic_mc_toolkit);
    }

    public static void showClashToolApp(final Context context) {
        DialogAds ads = new DialogAds(context);
        ads.showApp(context, "Giude for Clash of Clans", "com.nqg.game.ClashOfClansToolkits", R.drawable.ic_clash_tool);
    }

    public static void showClashMapApp(final Context context) {
        DialogAds ads = new DialogAds(context);
        ads.showApp(context, "Maps for Clash of Clans", "com.nqg.game.ClashOfClansMaps", R.drawable.ic_top_base);
    }

    public static void showCSGO(final Context context) {
        DialogAds ads = new DialogAds(context);
        ads.showApp(context, "Guide for CS:GO", "com.nqg.app.CSGO.ProGuide", R.drawable.ic_app_csgo);
    }

    /**
     * The first two calls only bump Global.ViewItemCountPromote; the third resets it and shows at
     * most one prompt, in fixed priority: the rating dialog, then the wallpapers app, then the
     * 2018 maps app. Once all three flags are true, every third call shows nothing.
     */
    public static void checkPromote(final Context ctx) {
        try {
            Global.ViewItemCountPromote++;
            if (Global.ViewItemCountPromote <= 2)
                return;

            Global.ViewItemCountPromote = 0;
            // "proApp_Rate" is set only here, while the other two keys are written by their own
            // dialogs' checkbox and positive button.
            boolean hasRate = SharedPreferencesUtil.getBool(ctx, "proApp_Rate", false);
            boolean hasClashWP = SharedPreferencesUtil.getBool(ctx, "proApp_ClashMaps_WP", false);
            boolean hasClashMap18 = SharedPreferencesUtil.getBool(ctx, "proApp_ClashMaps2018", false);

            if (!hasRate) {
                Keys.showRateUs(ctx);
                // Saved right after showing, whatever button is pressed, so this path offers the
                // rating dialog once and later rounds move on to the app prompts.
                SharedPreferencesUtil.saveBool(ctx, "proApp_Rate", true);
            } else if (!hasClashWP) {
                // Shown on each promotion round until its flag is stored as true by that dialog.
                proApp_ClashMaps_WP(ctx);
            } else if (!hasClashMap18) {
                proApp_ClashMaps2018(ctx);
            }
        } catch (OutOfMemoryError exo) {

        } catch (Exception ex) {

        }
    }

    /**
     * Stores under the key checkPromote reads. Pressing the positive button saves the checkbox
     * state, so "get app" with the box unticked writes false and later rounds show the prompt
     * again; "no thanks" writes nothing beyond what the checkbox listener already saved.
     */
    public static void proApp_ClashMaps_WP(final Context ctx) {
        try {
            new MaterialDialog.Builder(ctx)
                    .iconRes(R.drawable.ic_app_clash_wp)
                    .limitIconToDefaultSize()
                    .title("Clash Maps & Wallpapers HD")
                    .content("Maps and Wallpapers HD for Clash of Clans, Clash Royale")
                    .positiveText(ctx.getString(R.string.get_app))
                    .negativeText(ctx.getString(R.string.no_thanks))
                    .negativeColor(Color.GRAY)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            SharedPreferencesUtil.saveBool(ctx, "proApp_ClashMaps_WP", dialog.isPromptCheckBoxChecked());
                            goAppInStore(ctx, "com.nextspace.maps_wallpaper_coc");
                        }
                    })
                    .checkBoxPromptRes(R.string.dont_show_again, false, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // Each toggle is written at once, so ticking the box and then
                            // dismissing the dialog still keeps it hidden.
                            SharedPreferencesUtil.saveBool(ctx, "proApp_ClashMaps_WP", b);
                        }
                    })
                    .show();
        } catch (OutOfMemoryError exo) {

        } catch (Exception ex) {

        }
    }

    /**
     * Same pattern as proApp_ClashMaps_WP under key "proApp_ClashMaps2018"; checkPromote only
     * reaches it after both the rating and wallpaper flags are true.
     */
    public static void proApp_ClashMaps2018(final Context ctx) {
        try {
            new MaterialDialog.Builder(ctx)
                    .iconRes(R.drawable.ic_app_maps_ruby)
                    .limitIconToDefaultSize()
                    .title("Clash Maps 2018")
                    .content("Maps Town Hall & Builder Hall for Clash of Clans 2018")
                    .positiveText(ctx.getString(R.string.get_app))
                    .negativeText(ctx.getString(R.string.no_thanks))
                    .negativeColor(Color.GRAY)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            SharedPreferencesUtil.saveBool(ctx, "proApp_ClashMaps2018", dialog.isPromptCheckBoxChecked());
                            goAppInStore(ctx, "com.ruby.coc.maps");
                        }
                    })
                    .checkBoxPromptRes(R.string.dont_show_again, false, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            SharedPreferencesUtil.saveBool(ctx, "proApp_ClashMaps2018", b);
                        }
                    })
                    .show();
        } catch (OutOfMemoryError exo) {

        } catch (Exception ex) {

        }
    }

    /**
     * Same checkbox and positive-button pattern under key "proAppGame_FattyNinja".
     */
    public static void proAppGame_FattyNinja(final Context ctx) {
        try {
            new MaterialDialog.Builder(ctx)
                    .iconRes(R.drawable.ic_game_faty_ninja)
                    .limitIconToDefaultSize()
                    .title("Faty Ninja - Best Game 2017")
                    .content("Help him to save the kids from the gangsters!")
                    .positiveText(ctx.getString(R.string.get_app))
                    .negativeText(ctx.getString(R.string.no_thanks))
                    .negativeColor(Color.GRAY)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            SharedPreferencesUtil.saveBool(ctx, "proAppGame_FattyNinja", dialog.isPromptCheckBoxChecked());
                            goAppInStore(ctx, "com.samplestudio.FattyNinja");
                        }
                    })
                    .checkBoxPromptRes(R.string.dont_show_again, false, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            SharedPreferencesUtil.saveBool(ctx, "proAppGame_FattyNinja", b);
                        }
                    })
                    .show();
        } catch (OutOfMemoryError exo) {

        } catch (Exception ex) {

        }
    }

    /**
     * Same checkbox and positive-button pattern under key "proAppGame_KissBall".
     */
    public static void proAppGame_KissBall(final Context ctx) {
        try {
            new MaterialDialog.Builder(ctx)
                    .iconRes(R.drawable.ic_game_kiss_balls)
                    .limitIconToDefaultSize()
                    .title("Kiss Ball - Best Game 2017")
                    .content("Draw the objects in the air, to connect two dots")
                    .positiveText(ctx.getString(R.string.get_app))
                    .negativeText(ctx.getString(R.string.no_thanks))
                    .negativeColor(Color.GRAY)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            SharedPreferencesUtil.saveBool(ctx, "proAppGame_KissBall", dialog.isPromptCheckBoxChecked());
                            goAppInStore(ctx, "com.nqg.game.KissBalls");
                        }
                    })
                    .checkBoxPromptRes(R.string.dont_show_again, false, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            SharedPreferencesUtil.saveBool(ctx, "proAppGame_KissBall", b);
                        }
                    })
                    .show();
        } catch (OutOfMemoryError exo) {

        } catch (Exception ex) {

        }
    }


    //endregion

    //region Helper

    public static String getMimeType(String url) {
        // For "pics/a.png" the extension is "png" and the result is "image/png". Exceptions are
        // reported through reportCrash, an OutOfMemoryError is dropped silently, and the current
        // type is returned either way.
        String type = "image/*";
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension != null) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                // No extension, or one the map doesn't know, keeps the default image type.
                if (mime.hasExtension(extension))
                    type = mime.getMimeTypeFromExtension(extension);
            }
        } catch (OutOfMemoryError exo) {

        } catch (Exception ex) {
            reportCrash(ex.toString());
        }
        return type;
    }

    /**
     * Returns true only when the folder exists, or can be created, and a test file named
     * foo_test.txt can then be written inside it. The test file stays in the folder afterwards. A
     * null or empty path returns false at once.
     */
    public static boolean checkFolder(String dirPath) {
        try {
            if (dirPath == null || dirPath.length() < 1)
                return false;

            File root = new File(dirPath);
            try {
                if (!root.exists() || !root.isDirectory()) {
                    // mkdirs' boolean result is not used; the exists and isDirectory check after
                    // it decides instead, which also covers a mkdirs that throws.
                    root.mkdirs();
                }
            } catch (Exception ex) {
                reportCrash("root.mkdirs" + ex.toString());
            }

            root = new File(dirPath);
            if (root.exists() && root.isDirectory()) {
                // write a test file to make sure the folder is writable
                File test = new File(root, "foo_test.txt");
                // Clears a leftover test file so the write below runs again in this call.
                if (test.exists())
                    test.delete();

                test = new File(root, "foo_test.txt");
                if (!test.exists()) {
                    FileWriter out = null;
                    try {
                        out = new FileWriter(test);
                        out.append("foo");
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        // A failed write still closes the file.
                        try {
                            if (out != null)
                                out.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                test = new File(root, "foo_test.txt");
                // A directory named foo_test.txt fails isFile and gives false.
                if (test.exists()) {
                    if (test.isFile()) {
                        return true;
                    }
                }
            } else {
                return false;
            }
        } catch (OutOfMemoryError exo) {

        } catch (Exception ex) {
        }
        // Reached after an exception or OutOfMemoryError, or when the test file is still missing
        // after the write attempt.
        return false;
    }

    /**
     * Lighter check: creates the folder if needed and returns true whenever a directory then
     * exists, with no test for whether it can be written.
     */
    public static boolean checkFolder2(String dirPath) {
        if (dirPath == null || dirPath.length() < 1)
            return false;

        File root = new File(dirPath);
        try {
            root.mkdirs();
        } catch (Exception ex) {

        }
        if (!root.exists() || !root.isDirectory())
            return false;

        return true;
    }

    /**
     * Returns File.delete's answer, so a missing file or a non-empty directory gives false, as do
     * a null or empty path and any exception.
     */
    public static boolean deleteFile(String path) {
        try {
            if (path == null || path.length() < 1)
                return false;

            File file = new File(path);
            return file.delete();
        } catch (OutOfMemoryError exo) {
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Wraps the message in a new Exception so the report carries a stack trace from this call, and
     * swallows any failure so reporting never throws into the caller.
     */
    public static void reportCrash(String mes) {
        try {
            FirebaseCrash.report(new Exception(mes));
        } catch (OutOfMemoryError exo) {

        } catch (Exception ex) {

        }
    }

    /**
     * Reports the exception unchanged so its original stack trace is kept.
     */
    public static void reportCrash(Exception ex) {
        try {
            FirebaseCrash.report(ex);
        } catch (OutOfMemoryError exo) {

        } catch (Exception ex1) {

        }
    }

    /**
     * Returns null for a null path, which is reported first, or when an unexpected error is
     * caught.
     */
    public static Uri getUriFromPath(Context context, String path) {

        try {
            if (path == null) {
                reportCrash("getUriFromPath: filePath is NULLLLLLLLLL");
                return null;
            }
            // A content:// address (what MediaStore's insertImage gives) is already a URI.
            if (path.startsWith("content://"))
                return Uri.parse(path);

            Uri photoURI;
            // Before Android 7.0 a file URI is tried first and FileProvider is the fallback. From
            // 7.0 on, a file URI passed to another app throws FileUriExposedException, so
            // FileProvider is tried first; its authority is the package name plus ".provider" and
            // resolves only when a provider with that authority is declared.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                try {
                    photoURI = Uri.fromFile(new File(path));
                } catch (Exception ex) {
                    photoURI = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".provider",
                            new File(path));
                }

            } else {
                try {
                    photoURI = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".provider",
                            new File(path));
                } catch (Exception ex) {
                    // FileProvider throws IllegalArgumentException for a path outside its
                    // configured roots, and then a plain file URI is returned instead.
                    photoURI = Uri.fromFile(new File(path));
                }
            }
            return photoURI;
        } catch (OutOfMemoryError exo) {

        } catch (Exception ex) {
            reportCrash(ex);
        }
        return null;
    }
    //endregion

    //region Map & Mods Helper

    public static String getCatNameMinPE(int catId) {
        // Short labels; CatInstallGuide and any unknown id give an empty string. The checks are
        // independent, but the ids differ, so at most one assigns.
        String str = "";
        if (catId == Keys.CatTPs) {
            str = "T.Pack";
        }
        if (catId == Keys.CatSkins) {
            str = "Skin";
        }
        if (catId == Keys.CatMap) {
            str = "Map";
        }
        if (catId == Keys.CatMods) {
            str = "Mod";
        }

        return str;
    }

    /**
     * Full labels including "Install Guide"; unlike getCatNameMinPE, an unknown id falls back to
     * "Map".
     */
    public static String getCatNamebyId(int catId) {
        if (catId == Keys.CatMap) {
            return "Map";
        }
        if (catId == Keys.CatMods) {
            return "Mod";
        }
        if (catId == Keys.CatSkins) {
            return "Skin";
        }
        if (catId == Keys.CatTPs) {
            return "Texture Pack";
        }
        if (catId == Keys.CatInstallGuide) {
            return "Install Guide";
        }
        return "Map";
    }

    public static String getFolderMinPE(int catId) {
        // Only the texture-pack, map and mod ids have a subfolder name; skins, the install guide
        // and unknown ids give an empty string.
        String str = "";
        if (catId == Keys.CatTPs) {
            str = "resource_packs";
        }
        if (catId == Keys.CatMap) {
            str = "minecraftWorlds";
        }
        if (catId == Keys.CatMods) {
            str = "behavior_packs";
        }
        return str;
    }
//endregion
}
