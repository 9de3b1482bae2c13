/*
 * Shows one downloadable item fetched by id, lets the user save its picture or download its file,
 * and unpacks that file into a category folder when the category has one. onCreate starts
 * LoadDataAsync, whose background initDB fills apiRes and photo and whose onPostExecute runs
 * initView to bind the views, after which LoadDataSimilarAsync loads two related lists. The
 * actionKey field carries the pending action across asynchronous hops: click handlers set it, pass
 * through the interstitial gate in checkAdsGo or checkAdsNO, and go() or
 * onRequestPermissionsResult later act on it. File downloads share one ThinDownloadManager and one
 * DialogHolder dialog; a finished map download hands the file to Decompress, and setDownloadStatus
 * codes drive the dialog and the result panel throughout.
 */
package com.miriria.coc.tips.layouts;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.miriria.coc.tips.R;
import com.miriria.coc.tips.ads.AdNative;
import com.miriria.coc.tips.common.CommonActivity;
import com.miriria.coc.tips.common.Global;
import com.miriria.coc.tips.common.HelperPath;
import com.miriria.coc.tips.common.Keys;
import com.miriria.coc.tips.common.RecyclerTouchListener;
import com.miriria.coc.tips.layouts.adapters.SimilarRecycleAdapter;
import com.miriria.coc.tips.layouts.models.APIResponse;
import com.miriria.coc.tips.layouts.models.Photo;
import com.miriria.coc.tips.layouts.parser.PhotoParser;
import com.miriria.coc.tips.layouts.utils.UIUtil;
import com.miriria.lib.helper.Function;
import com.miriria.lib.helper.Helper;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Activity that keeps every view reference and the loaded item in fields, so the background tasks,
 * download listeners and click handlers all read and write the same state on this instance.
 */
public class DetailActivity extends CommonActivity {
    /**
     * Item id sent to PhotoParser.getPhotoById; it stays 0 when the intent has no extras and is
     * replaced by the next, previous or chosen item before each reload.
     */
    int photoId = 0;
    /**
     * Album used for the file URL and the picture folder; initDB overwrites it with the loaded
     * item's album.
     */
    int albumId = 0;
    String tag = "photo";
    /**
     * The activity itself, captured by listeners and by DialogHolder, which builds its Dialog from
     * it.
     */
    Context ctx = this;

    WebView webView;
    LinearLayout btnNext, btnPrev, btnView, btnFavorite, llwebView, btnLike, tabShare, similarCon, errorContent, mapContent;
    Button btnGuide,btnMoreApps, btnRateApp, btnInstall, btnHowPlay, btnShare;
    ImageView img_favorite, ic_vote, imageView, imgDes;
    TextView txtName, txt_vote, txtView, txtDes;
    TextView txtDownload, download_done, txtPlayPrompt, progressTxt, like_prompt, share_prompt;
    TextView txtLikeClash, txtLikeOther;
    ProgressWheel progressBar;
    RecyclerView listViewClash, listViewOthers;
    GridView gridViewSubs;
    /**
     * Filled on a background thread by initDBSimilar and read on the UI thread by
     * initSimilarPhoto; when a query throws, the lists keep whatever value they had.
     */
    List<Photo> listPhotoSimilarClash, listPhotoSimilarOther;
    //download image
    Bitmap bitmapPhoto = null;
    /**
     * Full image from the downloaded file or from a tapped description image; goViewDetail and
     * setWallpaper use it first and fall back to bitmapPhoto, the preview that Glide delivered.
     */
    Bitmap bitmapWP = null;
    Photo photo;
    APIResponse apiRes;
    private InterstitialAd mInterstitialAd;
    private Animation animShow, animHide;
    /**
     * Request code matched in onRequestPermissionsResult to recognise this screen's storage
     * request.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    String deviceNumber;
    NestedScrollView scrollView;
    /**
     * Pending action read by go(), by the permission callback and by downloadWp's completion
     * handler; -1 means reload with the current photoId. Because it starts as ActionDownloadImg, a
     * grant of the request made in onCreate resumes as an image download.
     */
    int actionKey = Keys.ActionDownloadImg;
    int catTypeId = 0;
    ProgressDialog dialog;
    String catName;
    RelativeLayout rlMapInstalled;
    DialogHolder dialogHolder;
    ThinDownloadManager downloadManager;
    /**
     * Worker count handed to the ThinDownloadManager created by either download method.
     */
    final int DOWNLOAD_THREAD_POOL_SIZE = 4;
    /**
     * Destination of the latest download, echoed in the result texts that setDownloadStatus
     * writes.
     */
    String filePath;
    boolean isDownloading = false;
    /**
     * Reads the category and item ids from the intent, binds the views that exist for every item,
     * then starts ads and the first load; the item-specific views are bound later by initView once
     * LoadDataAsync finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            setContentView(R.layout.map_activity_detail);
            super.onCreate(savedInstanceState);
            // get data
            catTypeId = getIntent().getIntExtra("catTypeId", 15);
            super.setCatTypeIdSearch(catTypeId);
            Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
            mToolbar.setNavigationIcon(R.drawable.ic_back1);
            progressBar = (ProgressWheel) findViewById(R.id.progressBar);
            scrollView = (NestedScrollView) findViewById(R.id.scrollView);
            mapContent = (LinearLayout) findViewById(R.id.mapContent);
            errorContent = (LinearLayout) findViewById(R.id.errorContent);
            rlMapInstalled = (RelativeLayout) findViewById(R.id.rlMapInstalled);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                photoId = extras.getInt("photoId");
                albumId = extras.getInt("albumId");
            }
            // Device identifier sent along with the detail, vote and favourite requests.
            deviceNumber = Keys.getDeviceNumber(this);
            btnGuide= (Button) findViewById(R.id.btnGuide);
            btnGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, MapHomeActivity.class);
                    intent.putExtra("categoryId", Keys.CatInstallGuide);
                    startActivity(intent);
                }
            });
            webView = (WebView) findViewById(R.id.webView);
            llwebView = (LinearLayout) findViewById(R.id.llWebview);
            // When ads are off, startAds leaves mInterstitialAd null, which every later ad check
            // treats as no ad and continues straight to go().
            startAds();
            loadData();
            Keys.checkPromote(this);
            // Built after loadData has only queued its task; initView does not touch it, and every
            // path that does is reached through a click or a permission callback.
            dialogHolder = new DialogHolder();
            // Asks for storage access at start-up; a grant is handled by
            // onRequestPermissionsResult like any later one.
            checkPermission(true);
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }
    }
    /**
     * Returns true only when write access is already granted. When it is not and autoAccept is
     * set, the system request starts and false returns at once, so callers stop and
     * onRequestPermissionsResult later resumes the action recorded in actionKey. An exception also
     * yields false.
     */
    boolean checkPermission(boolean autoAccept){
        boolean result=false;
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                result=false;
                if (autoAccept) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_STORAGE);
                }
            }else {
                result=true;
            }
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(e);
        }
        return result;
    }
    /**
     * Resumes the download that was waiting for storage access, choosing it by actionKey; a
     * denial, or the empty result array of an interrupted request, only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode == REQUEST_WRITE_STORAGE) {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Only the map and image downloads are resumed; other pending actions such as
                    // ActionSetWP or ActionView are not restarted on a grant.
                    if (actionKey == Keys.ActionDownloadMap) {
                        downloadMap();
                    }
                    if (actionKey == Keys.ActionDownloadImg)
                        downloadWp(actionKey, ctx);
                } else {
                    Helper.showToast(this, "The app was not allowed to write to your storage");
                }
            }
        }catch(OutOfMemoryError e){
        }catch (Exception e){
         Keys.reportCrash(e);
        }

    }
    /**
     * Shows a loaded interstitial only when Keys.checkAdsInter() allows it and returns, leaving
     * go() to the ad listener's onAdClosed; with no ad, an unloaded ad or a refusal, go() runs
     * straight away.
     */
    void checkAdsGo() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            if (Keys.checkAdsInter()) {
                mInterstitialAd.show();
                return;
            }
        }
        go();
    }
    /**
     * Same gate as checkAdsGo without the Keys.checkAdsInter() check, so a loaded interstitial is
     * shown every time this path is taken.
     */
    void checkAdsNO() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return;
        }
        go();
    }
    /**
     * Requests a new interstitial unless ads are off (no InterstitialAd was created) or one is
     * already loaded and waiting.
     */
    void loadInterAd() {
        try {
            if (mInterstitialAd == null)
                return;
            if (!mInterstitialAd.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder()
                        .setRequestAgent("android_studio:ad_template").build();
                mInterstitialAd.loadAd(adRequest);
            }
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }
    }
    /**
     * Creates the interstitial with the unit id from resources and wires its listener. Closing the
     * ad both requests the next one and continues the pending action through go(); a failed load
     * leaves isLoaded false, so the checkAds methods fall through to go() directly.
     */
    void initAdInter() {
        try {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.ad_interstitial_id));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }
                @Override
                public void onAdClosed() {
                    loadInterAd();
                    go();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            });
            loadInterAd();
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }
    }
    /**
     * Carries out the action stored in actionKey after any interstitial: -1 reloads the current
     * photoId for Next or Previous, ActionShowWeb toggles the description panel and
     * ActionDownloadMap starts the file download. Other keys do nothing here.
     */
    void go() {
        if (actionKey == -1) {
            loadData();
        }
        if (actionKey == Keys.ActionShowWeb) {
            loadWebview();
        }
        if (actionKey == Keys.ActionDownloadMap) {
            downloadMap();
        }
    }
    /**
     * Keys.checkIsAds decides whether ads run at all; when it returns false, no interstitial is
     * created and no native ads are requested.
     */
    void startAds() {
        if (!Keys.checkIsAds(this))
            return;
        initAdInter();
        loadAdNA();
    }
    /**
     * Fills the two native ad placeholders in the layout, each with its own ad unit id.
     */
    void loadAdNA() {
        AdNative.refreshAd(true, true, this, getString(R.string.ad_id_na_1), R.id.fl_adplaceholder);
        AdNative.refreshAd(true, true, this, getString(R.string.ad_id_na_2), R.id.fl_adplaceholder2);
    }
    /**
     * Builds the progress label from the percentage rather than from the byte count, using decimal
     * units. Example: progress 40 of 2,500,000 bytes gives 1,000,000 done and "1.0/2.5MB"; 40 of
     * 5,000 bytes gives "2.0/5.0Kb"; 50 of 800 bytes gives "400/800". The numbers follow the
     * default locale, so the decimal mark can be a comma.
     */
    private String getBytesDownloaded(int progress, long totalBytes) {
        try {
            // progress is an int but totalBytes a long, so the product is computed in long
            // arithmetic.
            long bytesCompleted = (progress * totalBytes) / 100;
            if (totalBytes >= 1000000) {
                return (String.format("%.1f", (float) (bytesCompleted) / 1000000) + "/"
                        + String.format("%.1f", (float) totalBytes / 1000000) + "MB");
            }
            if (totalBytes >= 1000) {
                return (String.format("%.1f", (float) (bytesCompleted) / 1000) + "/"
                        + String
                        .format("%.1f", (float) totalBytes / 1000)
                        + "Kb");

            } else {
                return (bytesCompleted + "/" + totalBytes);
            }
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }
        return "";
    }

    /**
     * Delegates to HelperPath.getFilePath with this activity; both download methods pass
     * useExternal as true.
     */
    public String getFolderPath(String folderName, boolean useExternal) {
        return HelperPath.getFilePath(folderName, this, useExternal);
    }
    /**
     * Cancels every request in the shared manager, image and map alike, then closes the download
     * dialog; with no manager yet there is nothing to cancel and the dialog is left as it is. The
     * View parameter lets a layout or the retry button call it directly.
     */
    public void cancelDownload(View v){
        try {
            if (downloadManager == null)
                return;
            downloadManager.cancelAll();
            UIUtil.dismissProgressDialog(dialogHolder.dialog);
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }
    }
    /**
     * Downloads the item's file into a per-category folder and, when Keys.getFolderMinPE returns a
     * folder for the category, unpacks it there through Decompress. A file already on disk skips
     * the network: it is unpacked again only when the unpack folder is missing or empty, otherwise
     * status 8 (installed) or 7 (saved) is reported.
     */
    void downloadMap(){
        // Set first so that a storage grant arriving later resumes this download through
        // onRequestPermissionsResult.
        actionKey=Keys.ActionDownloadMap;
        if (photo.fileName == null)
            return;
        try {
            if (!checkPermission(true))
                return;

            //Variables
            setDownloadStatus(1);
            // An empty folderMPE marks a category whose file is only saved; a non-empty one is
            // also the root of the unpack folder.
            String folderMPE=Keys.getFolderMinPE(photo.categoryId);

            String catNamebyId = Keys.getCatNamebyId(photo.categoryId);
            // One manager serves every download of this screen, so cancelDownload reaches it;
            // onDestroy releases it.
            if (downloadManager == null)
                downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);
            String pathUnzip = folderMPE;
            String folderSubs = "mcpedownload/" + catNamebyId + "s";
            pathUnzip = this.getFolderPath(pathUnzip, true);
            String folder = this.getFolderPath(folderSubs, true);
            // The extension is everything from the last dot, so a fileName "pack.zip" for item 42
            // in a category named X is stored as "X_42.zip" under "mcpedownload/Xs" and unpacked
            // into ".../X_42/". A fileName without a dot makes substring throw, which the outer
            // catch reports.
            String ext = photo.fileName.substring(photo.fileName.lastIndexOf("."));
            String filename = catNamebyId + "_" + photo.id + ext;
            Uri destinationUri = Uri.parse(folder + "/" + filename);
            filePath = destinationUri.toString();
            String file = destinationUri.toString();
            String unzipLocation = pathUnzip + "/" + catNamebyId + "_" + photo.id + "/";
            File filezip = new File(filePath);
            File fileunzip = new File(unzipLocation);
            // Statuses 8 and 7 leave the dialog closed, since it is shown only after a request is
            // queued; the re-unpack branch opens it through Decompress's status 4.
            if (filezip.exists() && filezip.isFile()) {
                if (folderMPE.length() > 0) {
                    if (fileunzip.exists() && fileunzip.list().length>0) {
                        Helper.showToast(ctx, "This " + catNamebyId + " has already been installed", false);
                        setDownloadStatus(8);
                    } else {
                        goUnzip(file, unzipLocation);
                    }
                } else {
                    Helper.showToast(ctx, "This " + catNamebyId + " has already been saved at:\n" + filePath, false);
                    setDownloadStatus(7);
                }
                return;
            }
            //downloadManager
            Uri downloadUri = Uri.parse(Keys.getUrlFileDownload(this.albumId, photo.fileName));
            DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                    .setRetryPolicy(new DefaultRetryPolicy())
                    .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                    .setStatusListener(new DownloadStatusListenerV1() {
                        // Status 2 dismisses the dialog only for save-only categories; for the
                        // others it stays open and Decompress takes it over with status 4. The
                        // download is then counted on the server through UpdateDLTask.
                        @Override
                        public void onDownloadComplete(DownloadRequest downloadRequest) {
                            setDownloadStatus(2);
                            //Go unzip
                            if (folderMPE.length()>0) {
                                goUnzip(file, unzipLocation);
                            }
                            isDownloading=false;
                            submitDownLoad();
                        }
                        // Status 3 shows the retry message and makes the dialog cancelable; the
                        // retry button shown here cancels all requests and calls downloadMap
                        // again.
                        @Override
                        public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                            setDownloadStatus(3);
                            dialogHolder.btnReDown.setVisibility(View.VISIBLE);
                        }
                        // Mirrors the library's percentage and byte totals into the dialog's text
                        // and bar.
                        @Override
                        public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
                            try {
                                dialogHolder.percent.setText(progress + "%");
                                dialogHolder.status.setText(filename + ", " + getBytesDownloaded(progress, totalBytes));
                                dialogHolder.progressBar.setProgress(progress);
                                isDownloading=true;
                           }catch(OutOfMemoryError e){
                            }catch (Exception e){
                             Keys.reportCrash(e);
                            }
                        }
                    });
            downloadManager.add(downloadRequest);
            isDownloading=true;
            // Shown only when it is not already up and the activity is not finishing, since a
            // dialog shown over a finishing activity can fail with a window error.
            if (dialogHolder.dialog != null && !dialogHolder.dialog.isShowing() && !isFinishing()) {
                dialogHolder.dialog.show();
            }
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }
    }
    /**
     * Starts the unpack on a background thread; Decompress drives the dialog itself through status
     * 4 and then 5 or 6.
     */
    void goUnzip(String file,String unzipLocation){
        new Decompress(file, unzipLocation).execute();
    }
    /**
     * Shows or hides the result panel that offers play, share and close after a download or
     * install, returning early when it is already in the requested state so the animation does not
     * replay. The tag mirrors the new state.
     */
    void loadMapInstalled(boolean show){
        try {
            animShow = AnimationUtils.loadAnimation(this, R.anim.view_show);
            animHide = AnimationUtils.loadAnimation(this, R.anim.view_hide);
            if (show) {
                if (rlMapInstalled.getVisibility() == View.VISIBLE)
                    return;
            } else {
                if (rlMapInstalled.getVisibility() == View.GONE)
                    return;
            }

            if (!show) {
                rlMapInstalled.setVisibility(View.GONE);
                rlMapInstalled.startAnimation(animShow);
                rlMapInstalled.setTag("hide");
            } else {
                rlMapInstalled.startAnimation(animHide);
                rlMapInstalled.setVisibility(View.VISIBLE);
                rlMapInstalled.setTag("show");
            }
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }
    }
    /**
     * Maps a status code to dialog and panel text: 1 download starting, 2 downloaded, 3 download
     * failed, 4 unpack starting, 5 unpacked, 6 unpack failed, 7 already saved, 8 already
     * installed. It relies on the panel views bound by initView; before that they are null and the
     * update ends in the catch.
     */
    void setDownloadStatus(int status){
        try {
            String catNamebyId = Keys.getCatNamebyId(photo.categoryId);
            String folderMPE=Keys.getFolderMinPE(photo.categoryId);
            String folderSubs = "qg-craft/" + catNamebyId + "s";
            this.getFolderPath(folderSubs, true);
            // Cleared for every status so that only the failure codes 3 and 6 leave the retry
            // message visible.
            dialogHolder.retry_message.setVisibility(View.GONE);
            if (status == 1) {
                download_done.setText("Waiting for download " + catName + " ...");
                dialogHolder.content.setText("Downloading, please wait...");
                dialogHolder.progressBar.setMax(100);
                dialogHolder.progressBar.setProgress(0);
                dialogHolder.dialog.setCancelable(false);
            }
            if (status == 2) {
                progressTxt.setText("Download success!");
                download_done.setText(catName + ": " + photo.name + " saved at: \n" + filePath);
                isDownloading=false;
                loadMapInstalled(true);
                // With an unpack to follow, the dialog stays open for Decompress to reuse.
                if (folderMPE.length()==0)
                    dialogHolder.dialog.dismiss();
            }
            if (status == 8) {
                progressTxt.setText("This " + catName + " has already been installed!");
                download_done.setText(catName + ": " + photo.name + " saved at: \n" + filePath);
                isDownloading=false;
                loadMapInstalled(true);
            }
            if (status == 7) {
                progressTxt.setText("This " + catName + " has already been saved!");
                download_done.setText(catName + ": " + photo.name + " saved at: \n" + filePath);
                isDownloading=false;
                loadMapInstalled(true);
            }

            if (status == 3) {
                isDownloading=false;
                download_done.setText("Download: " + photo.name + " fail, Please try again.");
                dialogHolder.retry_message.setVisibility(View.VISIBLE);
                dialogHolder.dialog.setCancelable(true);
            }
            // Status 4 reopens the dialog, which status 2 or an earlier run may have closed, and
            // resets its bar; Decompress then sets the bar's max to the archive's entry count.
            if (status == 4) {
                dialogHolder.dialog.show();
                isDownloading=true;
                dialogHolder.content.setText("Waiting for install " + catName + "...");
                dialogHolder.progressBar.setProgress(0);
            }
            // Status 5 closes the dialog and opens the result panel in its place.
            if (status == 5) {
                isDownloading=true;
                progressTxt.setText(catName + ": " + photo.name + " install success!");
                download_done.setText(catName + ": " + photo.name + " saved at: \n\n" + filePath);
                UIUtil.dismissProgressDialog(dialogHolder.dialog);
                loadMapInstalled(true);
            }
            if (status == 6) {
                isDownloading=false;
                download_done.setText("Install: " + photo.name + " fail, Please try again.!");
                dialogHolder.dialog.setCancelable(true);
                dialogHolder.retry_message.setVisibility(View.VISIBLE);
            }
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }
    }
    /**
     * Downloads the full-size picture, without the preview's size query, to "qg-craft/photos" and
     * then acts on actionKey: ActionSetWP sets the wallpaper, ActionDownloadImg and ActionView
     * open ImageActivity. An existing file skips the download and acts at once. Example: photoId 7
     * is stored as "craft-7.jpeg", the extension being the lowercased enum name of JPEG.
     */
    public void downloadWp(int actionKey,Context ctx) {
        try {
            if (!checkPermission(true))
                return;
            // The parameter shadows the field, so the stored value is written through
            // this.actionKey; the completion handler reads the field again when the download ends.
            this.actionKey = actionKey;
            dialogHolder.progressBar.setMax(100);
            dialogHolder.progressBar.setProgress(0);
            dialogHolder.content.setText("Download...");
            // The screen's one manager, as in downloadMap: cancelDownload reaches this request too.
            if (downloadManager == null)
                downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);
            String folder = "qg-craft/photos";
            String folderName = this.getFolderPath(folder, true);
            String ext = Bitmap.CompressFormat.JPEG.name().toLowerCase();
            String filename = "craft-" + photoId + "." + ext;
            final String path = folderName + "/" + filename;
            filePath = path;
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                if (this.actionKey == Keys.ActionSetWP) {
                    runSetWP(ctx);
                } else if (this.actionKey == Keys.ActionDownloadImg) {
                    Helper.showToast(ctx, "This Image has already been saved at:\n" + path, false);
                    goViewDetail();
                } else if (this.actionKey == Keys.ActionView) {
                    goViewDetail();
                }
                return;
            }
            //downloadManager
            String url = Keys.getFolderPhoto(this.albumId) + photo.picture;
            Uri destinationUri = Uri.parse(path);
            Uri downloadUri = Uri.parse(url);
            DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                    .setRetryPolicy(new DefaultRetryPolicy())
                    .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                    .setStatusListener(new DownloadStatusListenerV1() {
                        // Decodes the saved file into bitmapWP and Global, then acts on the field
                        // actionKey as it stands at completion, so an action chosen meanwhile,
                        // such as Next setting -1, leaves only the dialog dismissed.
                        @Override
                        public void onDownloadComplete(DownloadRequest downloadRequest) {
                            bitmapWP = Function.getBitmapFromFile(path);
                            Global.bitmapPhoto = bitmapWP;
                            filePath = path;
                            UIUtil.dismissProgressDialog(dialogHolder.dialog);
                            if (DetailActivity.this.actionKey == Keys.ActionSetWP) {
                                runSetWP(ctx);
                            } else if (DetailActivity.this.actionKey == Keys.ActionDownloadImg) {
                                goViewDetail();
                            } else if (DetailActivity.this.actionKey == Keys.ActionView) {
                                goViewDetail();
                            }

                        }
                        // Unlike the map download, only the retry message appears; the retry
                        // button stays hidden.
                        @Override
                        public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                            dialogHolder.retry_message.setVisibility(View.VISIBLE);
                            dialogHolder.dialog.setCancelable(true);

                        }
                        @Override
                        public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
                            dialogHolder.percent.setText(progress + "%");
                            dialogHolder.status.setText("Download: " + filename + ", " + getBytesDownloaded(progress, totalBytes));
                            dialogHolder.progressBar.setProgress(progress);
                        }
                    });
            // The dialog opens before queuing, and the download is counted through UpdateDLTask at
            // queue time, whereas downloadMap counts it on completion.
            dialogHolder.dialog.show();
            downloadManager.add(downloadRequest);
            submitDownLoad();
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }
    }
    /**
     * The version check picks executeOnExecutor where it exists, so SetWpTask runs on the shared
     * pool instead of the serial queue.
     */
    public void runSetWP(Context ctx) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new SetWpTask(ctx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new SetWpTask(ctx).execute();
            }
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }
    }
    /**
     * Passes the image, the item and this activity to ImageActivity through static fields on
     * Global rather than intent extras; the preview stands in when no full image is loaded, and
     * both may be null.
     */
    void goViewDetail(){
        try {
            if (bitmapWP == null)
                bitmapWP = bitmapPhoto;
            Global.bitmapPhoto = bitmapWP;
            Global.photo = photo;
            Global.form = this;
            startActivity(new Intent(this, ImageActivity.class));
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }

    }
    /**
     * Runs on SetWpTask's background thread; false when neither bitmap is loaded, when
     * Keys.setWallpaper reports failure or on any exception.
     */
    boolean setWallpaper(Context ctx) {
        try {
            final Bitmap bitmap = bitmapWP == null ? bitmapPhoto : bitmapWP;
            if (bitmap == null)
                return false;
            return Keys.setWallpaper(bitmap, ctx);
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }
        return false;
    }
    /**
     * Requests a preview sized to the device. Example: on a 1080x1920 screen widthDevice is 1080,
     * the crop is 520x312 and the view is laid out at 1080x648; on a 480-wide screen both are
     * 480x288. The query then reads "?w=520&h=312&mode=crop&quality=60".
     */
    void loadImage(){
        try {
            int widthDevice = Math.min(Function.getScreenW1(this), Function.getScreenH1(this));
            // requested image width is capped at 520
            int widthCrop = 520;
            if (widthDevice <= widthCrop)
                widthCrop = widthDevice;
            int heightCrop = Math.round(widthCrop*0.6f);

            int heightLayout = Math.round(widthDevice*0.6f);

            imageView.getLayoutParams().width = widthDevice;
            imageView.getLayoutParams().height = heightLayout;

            int quality = 60;

            String imgSize = "?w=" + widthCrop + "&h=" + heightCrop + "&mode=crop&quality=" + quality;


            String url = Keys.getFolderPhoto(photo.albumId) + photo.picture + imgSize;
            Glide.with(getApplicationContext())
                    .load(url)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // The delivered drawable is cast to BitmapDrawable, and its bitmap is
                            // kept in bitmapPhoto for sharing, the wallpaper and the viewer.
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            bitmapPhoto = bitmap;
                            imageView.setImageBitmap(bitmap);
                        }
                    });

            //IMG DES
            imgDes.setVisibility(View.GONE);
            // The description image stays hidden, as set just above, until Glide delivers it, and
            // is not requested at all when picDes is empty.
            if (Helper.isNullOrEmpty(photo.picDes))
                return;
            // replace binds to the string literal before the concatenation, so the suffix is
            // "?quality=60"; albumId is the loaded item's album by now.
            String urlDesImg = Keys.getFolderPhoto(albumId) + photo.picDes + "&quality=60".replace("&", "?");
            Glide.with(getApplicationContext())
                    .load(urlDesImg)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            imgDes.setImageBitmap(bitmap);
                            imgDes.setVisibility(View.VISIBLE);
                            imgDes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping the description image hands that bitmap to the
                                    // viewer in place of the preview.
                                    bitmapWP = bitmap;
                                    goViewDetail();
                                }
                            });
                        }
                    });
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }
    }
    /**
     * Runs on LoadDataAsync's background thread. A missing or failed response leaves photo as it
     * was, and initView then shows the error panel; a success copies the neighbours' ids onto the
     * item, where 0 means there is none.
     */
    void initDB(){
        try {
            apiRes = PhotoParser.getPhotoById(photoId, deviceNumber);
            if (apiRes == null || !apiRes.Success)
                return;
            photo = apiRes.Photo;
            if (photo == null)
                return;
            // Next and prev change only photoId, so the album (for the file and picture URLs) is
            // taken from the loaded photo.
            albumId = photo.albumId;
            photo.prevId = apiRes.prevId;
            photo.nextId = apiRes.nextId;
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }
    }
    /**
     * Background query for the two related lists, one tied to the item's album and one passing
     * album 0; photo is set here because this task starts only after initView has checked it.
     */
    void initDBSimilar(){
        try {
            listPhotoSimilarClash = PhotoParser.getListPhotoRandom(photo.id, photo.albumId, 0, 10, 0);
            listPhotoSimilarOther = PhotoParser.getListPhotoRandom(photo.id, 0, 0, 10, 15);
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }
    }
    /**
     * Single entry for every load (start-up, Next, Previous, reLoad, loadOtherPhoto): it hides the
     * previous item's result panel and runs LoadDataAsync, which ends in initView.
     */
    void loadData() {
        try {
            loadMapInstalled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new LoadDataAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new LoadDataAsync().execute();
            }
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }
    }
    /**
     * Shows the item's extra images as a horizontal strip, hiding it when there are none. Tapping
     * one only swaps the main image view through Glide; bitmapPhoto keeps the preview, so share
     * and wallpaper still use it.
     */
    void loadSubsImages(){
        try {
            RecyclerView listViewSubs = (RecyclerView) findViewById(R.id.listImageSubs);
            if (photo.PhotoList == null || photo.PhotoList.size() == 0) {
                listViewSubs.setVisibility(View.GONE);
                return;
            } else {
                listViewSubs.setVisibility(View.VISIBLE);
            }
            final List<Photo> listSubs = photo.PhotoList;
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            listViewSubs.setLayoutManager(layoutManager);
            listViewSubs.setAdapter(new SimilarRecycleAdapter(ctx, photo.PhotoList, R.layout.item_map_grid, catTypeId, this));
            listViewSubs.setItemAnimator(new DefaultItemAnimator());
            listViewSubs.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), listViewSubs, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    try {
                        Photo photoSub = listSubs.get(position);
                        String url = Keys.getFolderPhoto(albumId) + photoSub.picture + "&quality=60".replace("&", "?");
                        Glide.with(ctx).load(url).into(imageView);
                    }catch(OutOfMemoryError e){
                    }catch (Exception e){
                        Keys.reportCrash(""+e.toString());
                    }
                }
                @Override
                public void onLongClick(View view, int position) {
                }
            }));
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }

    }
    /**
     * Starts the related-items query on the shared pool, so it can run alongside other tasks.
     */
    void loadSimilarPhoto(){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new LoadDataSimilarAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new LoadDataSimilarAsync().execute();
            }
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }
    }
    /**
     * Switches this screen to another photo in place. albumId comes from the given photo, while
     * next and prev change only photoId and initDB takes the album from the loaded photo.
     */
    public void loadOtherPhoto(Photo photo) {
        photoId = photo.id;
        albumId = photo.albumId;
        loadData();
    }
    /**
     * Binds the related-items section after LoadDataSimilarAsync; it is hidden only when both
     * lists are null, so an empty but non-null list still shows its header. Each list gets its own
     * layout manager, because a RecyclerView cannot share one with another.
     */
    void initSimilarPhoto() {
        try {
            similarCon = (LinearLayout) findViewById(R.id.linear_layout_related);
            listViewClash = (RecyclerView) findViewById(R.id.list_similar_clash);
            listViewOthers = (RecyclerView) findViewById(R.id.list_similar_other);
            txtLikeClash = (TextView) findViewById(R.id.txtLikeClash);
            String catNamebyId = Keys.getCatNamebyId(photo.categoryId);
            txtLikeClash.setText("Random in " + catNamebyId + "s :");
            txtLikeOther = (TextView) findViewById(R.id.txtLikeOther);

            if (listPhotoSimilarClash == null && listPhotoSimilarOther == null) {
                similarCon.setVisibility(View.GONE);
                return;
            }
            similarCon.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManagerMap = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            if (listPhotoSimilarClash != null) {
                listViewClash.setLayoutManager(layoutManagerMap);
                SimilarRecycleAdapter adapter = new SimilarRecycleAdapter(this, listPhotoSimilarClash, R.layout.item_similar_grid, catTypeId, this);
                listViewClash.setAdapter(adapter);
                listViewClash.setItemAnimator(new DefaultItemAnimator());
            }
            if (listPhotoSimilarOther != null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                listViewOthers.setLayoutManager(layoutManager);
                SimilarRecycleAdapter adapter = new SimilarRecycleAdapter(this, listPhotoSimilarOther, R.layout.item_similar_grid, catTypeId, this);
                listViewOthers.setAdapter(adapter);
                listViewOthers.setItemAnimator(new DefaultItemAnimator());
            }
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }
    }
    /**
     * Adjusts buttons by category and must run after initView has bound btnInstall, btnHowPlay and
     * txtDownload. Save-only categories relabel Install as "Download"; the guide category hides
     * installing and turns the guide button into a way back by finishing this screen, replacing
     * the listener set earlier in initView.
     */
    void checkTypeInit() {
        try {
            String folderMPE=Keys.getFolderMinPE(photo.categoryId);
            if (folderMPE.length()==0){
                btnInstall.setText("Download");
            }
            //guide
            if (photo.categoryId == Keys.CatInstallGuide) {
                btnInstall.setVisibility(View.GONE);
                btnGuide.setText("Guide Home");
                btnGuide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                btnHowPlay.setText("Show Detail");
                txtDownload.setVisibility(View.GONE);

            }
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }
    }
    /**
     * Takes a View so a layout can call it on click; it repeats the load for the current photoId.
     */
    public void reLoad(View v) {
        loadData();
    }
    /**
     * Runs on the UI thread after each load and rebuilds the screen for the current item: error
     * panel or content, toolbar title, navigation, action buttons, counts, description and
     * result-panel texts, then the sub-images and related lists. Listeners are set again on every
     * load, replacing the previous item's.
     */
    void initView() {
        try {
            if (apiRes == null || !apiRes.Success || photo==null) {
                errorContent.setVisibility(View.VISIBLE);
                mapContent.setVisibility(View.GONE);
                return;
            } else {
                mapContent.setVisibility(View.VISIBLE);
                errorContent.setVisibility(View.GONE);
            }
            super.setTitleTB("MCPE " + Keys.getCatNamebyId(photo.categoryId) + "s");
            // Delayed so the scroll runs after the new content has been laid out.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                public void run() {
                    scrollView.smoothScrollTo(0, 0);
                }
            }, 250);
            catName = Keys.getCatNamebyId(photo.categoryId);
            btnNext = (LinearLayout) findViewById(R.id.tabNext);
            // A nextId of 0 hides the button; the listener sets actionKey to -1 and the new
            // photoId, and go() reloads after any interstitial.
            if (photo.nextId == 0) {
                btnNext.setVisibility(View.GONE);
            } else {
                btnNext.setVisibility(View.VISIBLE);
            }
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionKey = -1;
                    photoId = photo.nextId;
                    checkAdsGo();
                }
            });

            btnPrev = (LinearLayout) findViewById(R.id.tabBack);
            // The listener is attached only when there is a previous item; with prevId 0 the
            // button is hidden instead.
            if (photo.prevId == 0) {
                btnPrev.setVisibility(View.GONE);
            } else {
                btnPrev.setVisibility(View.VISIBLE);
                btnPrev.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionKey = -1;
                        photoId = photo.prevId;
                        checkAdsGo();
                    }
                });
            }
            //btnShare
            btnShare = (Button) findViewById(R.id.btnShare);
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
            //btnInstall
            btnInstall = (Button) findViewById(R.id.btnInstall);
            btnInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Install goes through checkAdsNO, so a loaded interstitial is shown before
                    // every download regardless of Keys.checkAdsInter.
                    actionKey=Keys.ActionDownloadMap;
                    checkAdsNO();
                }
            });
            //btnMoreApps
            btnMoreApps = (Button) findViewById(R.id.btnMoreApps);
            btnMoreApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Keys.showMoreAPP(ctx);
                }
            });
            //btnRateApp
            btnRateApp = (Button) findViewById(R.id.btnRateApp);
            btnRateApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Keys.showRateUs(ctx);
                }
            });
            //btnHowPlay
            btnHowPlay = (Button) findViewById(R.id.btnHowPlay);
            btnHowPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionKey = Keys.ActionShowWeb;
                    checkAdsGo();
                }
            });

            imageView = (ImageView) findViewById(R.id.imageView);
            imgDes = (ImageView) findViewById(R.id.imgDes);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview is kept as bitmapWP until downloadWp replaces it with the full
                    // image read from the file.
                    bitmapWP = bitmapPhoto;
                    actionKey = Keys.ActionDownloadImg;
                    downloadWp(actionKey, ctx);
                }
            });
            loadImage();
            ImageView imgCloseInstalled = (ImageView) findViewById(R.id.imgCloseInstalled);
            imgCloseInstalled.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMapInstalled(false);
                }
            });
            img_favorite = (ImageView) findViewById(R.id.ic_favorite);
            ic_vote = (ImageView) findViewById(R.id.ic_vote);
            txt_vote = (TextView) findViewById(R.id.txt_vote);
            txtView = (TextView) findViewById(R.id.txtView);
            btnFavorite = (LinearLayout) findViewById(R.id.tabFavorite);

            //tabShare
            tabShare = (LinearLayout) findViewById(R.id.tabShare);
            tabShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
            // The Boolean tag set by setFavView holds the current state; the toast reflects the
            // toggle expected from it, while the server's answer in FavoriteTask decides the final
            // icon.
            setFavView(apiRes.isFavorite);
            btnFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((Boolean) btnFavorite.getTag()) {
                        Helper.showToast(ctx, "removed favorite", true);
                    } else {
                        Helper.showToast(ctx, "added favorite", true);
                    }
                    submitFavorite();
                }
            });
            btnLike = (LinearLayout) findViewById(R.id.tabVote);
            // isUpdate is false for the initial bind, so voteCount is shown unchanged; only
            // VoteTask's result adjusts it.
            setVoteView(apiRes.isVote, false);
            btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((Boolean) btnLike.getTag()) {
                        Helper.showToast(ctx, "you disliked", true);
                    } else {
                        Helper.showToast(ctx, "you liked", true);
                    }
                    submitVote();
                }
            });
            // Empty listener; it is replaced below when the item has a long HTML description.
            btnView = (LinearLayout) findViewById(R.id.tabView);
            btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // The short format is shown first; tapping a count switches it to the full figure.
            txt_vote.setText(Function.coolFormat2(photo.voteCount));
            txt_vote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    txt_vote.setText(Function.getDoubleStringFormat(photo.voteCount));
                }
            });

            txtView.setText(Function.coolFormat2(photo.viewCount));
            txtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    txtView.setText(Function.getDoubleStringFormat(photo.viewCount));
                }
            });
            txtDownload = (TextView) findViewById(R.id.txtDownload);
            txtDownload.setText(Function.coolFormat2(photo.downCount));
            txtDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    txtDownload.setText(Function.getDoubleStringFormat(photo.downCount));
                }
            });
            //txtName
            txtName = (TextView) findViewById(R.id.txtName);
            // Looked up once: after a load, the sub-image cards hold the first txtDes in the tree.
            if (txtDes == null)
                txtDes = (TextView) findViewById(R.id.txtDes);
            // Set only when non-null, so an item without a description keeps the text of the item
            // shown before.
            if (photo.des!=null)
                txtDes.setText(photo.des);
            //String descripts
            String des = "Map #" + photo.id;
            // When the name is empty the view is hidden, so the "Map #" fallback is set on a
            // hidden view.
            if (photo.name != null && photo.name.length()>0) {
                des=photo.name;
            }else{
                txtName.setVisibility(View.GONE);
            }
            txtName.setText(des);

            //llwebview
            ImageView imgCloseWv = (ImageView) findViewById(R.id.imgCloseWv);
            imgCloseWv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadWebview();
                }
            });

            //guide
            btnGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, MapHomeActivity.class);
                    intent.putExtra("categoryId", Keys.CatInstallGuide);
                    intent.putExtra("showExit", true);
                    startActivity(intent);

                }
            });
            // The HTML description is loaded into the web view; the how-to-play button stays
            // hidden until the page finishes and then toggles the panel. With the tag "hide", the
            // first toggle in loadWebview shows the panel.
            if (photo.desLong != null&& photo.desLong.length()>0) {
                btnHowPlay.setVisibility(View.GONE);
                webView.loadData(photo.desLong, "text/html", "UTF-8");
                llwebView.setTag("hide");
                btnView = (LinearLayout) findViewById(R.id.tabView);
                btnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadWebview();
                    }
                });
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        btnHowPlay.setVisibility(View.VISIBLE);
                    }
                });


            } else {
                btnHowPlay.setVisibility(View.GONE);
            }

            // Result-panel views that setDownloadStatus writes to; until this point they are null.
            download_done = (TextView) findViewById(R.id.success_text_view_download_done);
            txtPlayPrompt = (TextView) findViewById(R.id.success_text_view_play_prompt);
            progressTxt = (TextView) findViewById(R.id.progressTxt);
            like_prompt = (TextView) findViewById(R.id.success_text_view_like_prompt);
            like_prompt.setText("Close and return to " + catName);
            like_prompt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMapInstalled(false);
                }
            });
            share_prompt = (TextView) findViewById(R.id.success_text_view_share_prompt);
            share_prompt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });

            // Launches another app by its package name; when it is not installed the lookup
            // returns null, the launch throws and the alert is shown instead.
            txtPlayPrompt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
                        startActivity(launchIntent);
                    } catch (Exception e) {
                        Helper.showAlert(ctx, "Minecraft PE not found on your device.");
                    }
                }
            });
            // Runs after the btnGuide listener above, so its guide-category listener is the one
            // that stays.
            checkTypeInit();

            //subs init, called after checkTypeInit
            loadSubsImages();
            //LOAD SIMILAR
            loadSimilarPhoto();
            // Second scroll to the top, issued after the lists have been started.
            scrollTop();
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }
    }
    /**
     * Scrolls to the top 250 ms later on the view's own queue; errors here are ignored.
     */
    void scrollTop(){
        try {
            scrollView.postDelayed(new Runnable() {
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            }, 250);
        }catch(OutOfMemoryError e){
        }catch (Exception e){

        }
    }
    /**
     * Toggles the description panel from its tag: a "show" tag, or no tag, hides it, and "hide"
     * shows it. The tag then records the new state, so consecutive calls alternate.
     */
    void loadWebview() {
        animShow = AnimationUtils.loadAnimation(this, R.anim.view_show);
        animHide = AnimationUtils.loadAnimation(this, R.anim.view_hide);
        String tag = (llwebView.getTag() != null) ? llwebView.getTag().toString() : "show";
        if (tag.equals("show")) {
            llwebView.setVisibility(View.GONE);
            llwebView.startAnimation(animShow);
            llwebView.setTag("hide");
        } else {
            llwebView.startAnimation(animHide);
            llwebView.setVisibility(View.VISIBLE);
            llwebView.setTag("show");
        }
    }
    /**
     * Lazily builds one loading dialog and shows it if hidden; onPause drops the instance, so the
     * next call builds a fresh one.
     */
    private void showProgressDialog() {
        try {
            if (this.dialog == null) {
                dialog = new ProgressDialog(ctx);
                dialog.setMessage("Loading. Please wait...");
                dialog.setIndeterminate(false);
                dialog.setCancelable(false);
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }
    }

    /**
     * Dismisses the loading dialog when the screen pauses and drops it, so showProgressDialog
     * creates a new one afterwards.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null && dialog.isShowing()) {
            UIUtil.dismissProgressDialog(dialog);
        }
        dialog = null;
    }

    /**
     * Loading-dialog switch used by LoadDataAsync: false shows it before the query, true dismisses
     * it afterwards.
     */
    void setUIOk(Boolean isDone) {
        try {
            if (!isDone) {
                showProgressDialog();
                return;
            }
            UIUtil.dismissProgressDialog(dialog);
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }
    }



    @Override
    protected void onDestroy() {
        UIUtil.dismissProgressDialog(dialog);
        // Downloads and their dialog go with the screen, so no callback reaches it afterwards.
        if (downloadManager != null)
            downloadManager.release();
        // dialogHolder is null only when onCreate failed before creating it.
        if (dialogHolder != null)
            dialogHolder.dialog.dismiss();
        super.onDestroy();
    }




    /**
     * Sets the filled or outline icon and stores the state as the button's Boolean tag, which the
     * click handler reads; a null argument fails on unboxing and is reported.
     */
    void setFavView(Boolean isFav) {
        try {
            if (isFav) {
                img_favorite.setImageResource(R.drawable.ic_favorite_white_18dp);
            } else {
                img_favorite.setImageResource(R.drawable.ic_favorite_border_white_18dp);
            }
            btnFavorite.setTag(isFav);
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }

    }

    /**
     * Same icon-and-tag pattern for votes, plus the count update below; called with isUpdate false
     * on bind and true after VoteTask.
     */
    void setVoteView(Boolean isVote, Boolean isUpdate) {
        try {
            if (isVote) {
                ic_vote.setImageResource(R.drawable.ic_star_white_18dp);
            } else {
                ic_vote.setImageResource(R.drawable.ic_star_border_white_18dp);
            }
            btnLike.setTag(isVote);
            // The shown count moves by one from the current voteCount, never below 0. Example:
            // count 10 becomes 11 after a vote and 10 again after the unvote that follows.
            if (isUpdate) {
                int intVote = 0;
                try {
                    intVote = photo.voteCount;
                } catch (Exception ex) {
                }
                if (isVote)
                    intVote++;
                else {
                    if (intVote > 0)
                        intVote--;
                }
                photo.voteCount = intVote;
                txt_vote.setText(Function.getDoubleStringFormat(intVote));
            }
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }
    }
    /**
     * Opens the share chooser with a plain-text recommendation carrying the app name as subject
     * and a store listing address built from this package name.
     */
    public void shareLink() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String shareBody = "";
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("text/*");
        String subject = getString(R.string.app_name);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareBody = "\n" + "Let me recommend you this application" + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName() + " \n\n";
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(shareIntent, "choose one"));
    }
    /**
     * Shares the preview with the item's name; before Glide has delivered it the launcher icon is
     * used, and without an item the app name stands in for the name.
     */
    void share() {
        if (bitmapPhoto == null)
            bitmapPhoto = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        if (bitmapPhoto == null)
            return;
        String des = photo == null ? getString(R.string.app_name) : photo.getName();
        UIUtil.sharing(ctx, bitmapPhoto, des);
    }
    public void onShare(View view) {
        share();
    }
    /**
     * Lets the base class build the menu, then reveals the share item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        super.showMenuItem(R.id.action_share, true); //show menu share
        return true;
    }

    /**
     * Share is handled here after the base class has seen the item; true is returned for every
     * item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.action_share) {
            share();
        }
        return true;
    }

    /**
     * Each submit method runs its task on the shared pool where available; submitVote and
     * submitDownLoad ignore start failures, while submitFavorite reports them.
     */
    void submitVote() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new VoteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new VoteTask().execute();
            }
        }catch(Exception e){}

    }
    /**
     * Called when a map download completes and when an image download is queued.
     */
    void submitDownLoad() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new UpdateDLTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new UpdateDLTask().execute();
            }
        }catch(Exception e){}

    }

    void submitFavorite() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new FavoriteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new FavoriteTask().execute();
            }
        }catch(OutOfMemoryError e){
        }catch (Exception e){
            Keys.reportCrash(""+e.toString());
        }
    }
    // START ASYNCTASK
    private class SetWpTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Shown by the constructor on the caller's thread, so it is up before the task is queued;
         * onPreExecute shows it again and onPostExecute dismisses it.
         */
        final ProgressDialog progressDialog;
        Context ctx;

        public SetWpTask(Context ctx) {
            this.ctx = ctx;
            this.progressDialog = ProgressDialog.show(ctx, "Setting wallpaper", "Please wait..", true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs off the main thread; the returned flag chooses the toast.
            return setWallpaper(ctx);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                Helper.showToast(ctx, "Set wallpaper successfuly!");
            } else {
                Helper.showToast(ctx, "An error has occurred. Please try again.");
            }
            UIUtil.dismissProgressDialog(progressDialog);
        }
    }
    /**
     * Load pipeline: the loading dialog goes up, initDB fetches on a pool thread, then the dialog
     * closes and initView builds the screen. The task carries no result; apiRes and photo are
     * shared through fields.
     */
    class LoadDataAsync extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            setUIOk(false);
        }

        @Override
        protected String doInBackground(String... arg0) {
            initDB();
            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            setUIOk(true);
            initView();
        }
    }
    /**
     * Second load stage, started from initView: initDBSimilar in the background, initSimilarPhoto
     * on the UI thread.
     */
    class LoadDataSimilarAsync extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg0) {
            initDBSimilar();
            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            super.onPostExecute(strFromDoInBg);
            initSimilarPhoto();
        }
    }
    // END ASYNCTASK

    private class FavoriteTask extends AsyncTask<String, Void, Boolean> {
        /**
         * The server's returned isFavorite, not the local toggle, becomes the shown state.
         */
        @Override
        protected Boolean doInBackground(String... params) {
                APIResponse response = PhotoParser.favoritePhoto(photoId, deviceNumber);
                return response.isFavorite;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            setFavView(result);
        }
    }
    /**
     * Reports one download to the server; the result is returned but not used, and a failure gives
     * false.
     */
    private class UpdateDLTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                APIResponse response = PhotoParser.updateDownload(photoId);
                return response.Success;
            }catch(OutOfMemoryError e){
            }catch (Exception e){
                Keys.reportCrash(""+e.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }
    private class VoteTask extends AsyncTask<String, Void, Boolean> {

        /**
         * The returned isVote drives setVoteView with isUpdate, so the shown count moves by one in
         * that direction.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            APIResponse response = PhotoParser.votePhoto(photoId, deviceNumber);
            return response.isVote;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            setVoteView(result, true);
        }
    }
    /**
     * Unpacks the downloaded archive into the category folder on a background thread, showing
     * progress in the shared download dialog and finishing with status 5 or 6.
     */
    private class Decompress extends AsyncTask<Void, Integer, Boolean> {
        private String zipFile;
        private String location;
        /**
         * Counts only file entries; directory entries are created without advancing the bar.
         */
        private int extractedCount = 0;
        final String TAG = "TAG_Zip";
        final int BUFFER_SIZE = 1024;
        int max;
        public Decompress(String zipFile, String location) {
            this.zipFile = zipFile;
            this.location = location;

        }
        /**
         * Status 4 opens the dialog; the archive is opened once only to read its entry count as
         * the bar's max, and an unreadable archive leaves max at 0 while the unpack still runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setDownloadStatus(4);
            try {
                ZipFile zipfile = new ZipFile(zipFile);
                max = zipfile.size();
                zipfile.close();
                dialogHolder.progressBar.setMax(max);
            } catch (IOException e) {

            }
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            int size;
            byte[] buffer = new byte[BUFFER_SIZE];
            try {

                // A trailing slash is ensured so entry names append as child paths.
                if (!location.endsWith("/")) {
                    location += "/";
                }
                File f = new File(location);
                if (!f.isDirectory()) {
                    f.mkdirs();
                }
                // The canonical folder plus a separator is the prefix every entry must keep; the
                // separator stops a sibling such as ".../X_42b" from passing a check for
                // ".../X_42". Example: an entry named "../other.txt" resolves outside the folder
                // and is skipped.
                String targetDir = f.getCanonicalPath() + File.separator;
                ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile), BUFFER_SIZE));
                try {
                    ZipEntry ze = null;
                    while ((ze = zin.getNextEntry()) != null) {
                        String path = location + ze.getName();
                        File unzipFile = new File(path);
                        // skip entries that would be written outside the target folder
                        if (!unzipFile.getCanonicalPath().startsWith(targetDir)) {
                            continue;
                        }
                        if (ze.isDirectory()) {
                            if (!unzipFile.isDirectory()) {
                                unzipFile.mkdirs();
                            }
                        } else {
                            // check for and create parent directories if they don't exist
                            File parentDir = unzipFile.getParentFile();
                            if (null != parentDir) {
                                if (!parentDir.isDirectory()) {
                                    parentDir.mkdirs();
                                }
                            }
                            // unzip the file
                            extractedCount++;
                            publishProgress(extractedCount);
                            // Opened with append false, so a repeated unpack overwrites the files
                            // of an earlier run.
                            FileOutputStream out = new FileOutputStream(unzipFile, false);
                            BufferedOutputStream fout = new BufferedOutputStream(out, BUFFER_SIZE);
                            try {
                                // Copies the entry in 1024-byte chunks until the stream reports
                                // its end; the finally closes the output even when a read fails.
                                while ((size = zin.read(buffer, 0, BUFFER_SIZE)) != -1) {
                                    fout.write(buffer, 0, size);
                                }
                                zin.closeEntry();
                            } finally {
                                fout.flush();
                                fout.close();
                            }
                        }
                    }
                } finally {
                    zin.close();
                }
                // Reached only when every entry was read without an exception; skipped entries do
                // not count as failure.
                result = true;
            }catch(OutOfMemoryError e){
            }catch (Exception e){
                Log.e(TAG, "Unzip exception", e);
            }
            return result;
        }
        @Override
        protected void onProgressUpdate(final Integer... progress) {
            // This reads the field extractedCount, not the published value. The bar may show a
            // later count than the one that triggered this update.
            dialogHolder.progressBar.setProgress(extractedCount);
        }
        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                setDownloadStatus(5);
                // On success the bar is forced to max, because extractedCount may end below it when
                // the archive has folder entries.
                dialogHolder.progressBar.setProgress(max);
            } else {
                setDownloadStatus(6);

            }
        }
    }

    /**
     * Builds the download dialog once per activity from dialog_download at 80% of the screen
     * width, 864 px on a 1080 px screen, and keeps its views for the download listeners,
     * setDownloadStatus and Decompress.
     */
    class DialogHolder {
        /**
         * Initialised before the constructor body runs, so the dialog exists when the body
         * configures it.
         */
        Dialog dialog = new Dialog(ctx);
        ProgressBar progressBar;
        TextView content, percent, status, retry_message;
        Button btnCancel,btnReDown;

        public DialogHolder() {
            // The no-title feature is requested before setContentView, which the platform
            // requires.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(false);

            int screenWidth = Function.getScreenW1(ctx);
            final LayoutInflater inflater = LayoutInflater.from(DetailActivity.this);
            final View view = inflater.inflate(R.layout.dialog_download, null);
            view.setMinimumWidth(Math.round(screenWidth * 0.8f));

            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            progressBar.setMax(100);
            content = (TextView) view.findViewById(R.id.content);
            percent = (TextView) view.findViewById(R.id.percent);
            status = (TextView) view.findViewById(R.id.status);
            retry_message = (TextView) view.findViewById(R.id.retry_message);
            dialog.setContentView(view);
            btnCancel=(Button) view.findViewById(R.id.btnCancel);
            btnReDown=(Button) view.findViewById(R.id.btnRetry);
            btnReDown.setVisibility(View.GONE);
            btnCancel.setVisibility(View.VISIBLE);
            // Retry applies to the map download only: it hides itself, cancels every queued
            // request and starts downloadMap again.
            btnReDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHolder.this.btnReDown.setVisibility(View.GONE);
                    cancelDownload(v);
                    downloadMap();
                }
            });
        }
    }
}
