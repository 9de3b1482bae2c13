/*
 * UI helpers for loading images with Glide, closing dialogs without touching a finishing Activity,
 * sharing a bitmap through a chooser, and showing colored Snackbars. sharing starts
 * LoadSharingTask, which shows a ProgressDialog on the UI thread, saves the bitmap to MediaStore
 * or the cache directory in the background, builds an ACTION_SEND intent with a read grant for
 * each matching app, then closes the dialog through dismissProgressDialog. The three show methods
 * share makeSnackBar and differ only in text color. Failures are dropped or passed to
 * Keys.reportCrash rather than thrown to callers.
 */
package com.miriria.coc.tips.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.miriria.coc.tips.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class UIUtil {

    /**
     * Applies the given RequestOptions before binding to the view; exceptions thrown while
     * building the request are reported and the view is left as it was.
     */
    public static void loadImage(RequestManager rm, String url, ImageView targetImage, RequestOptions options) {
        try {
            rm.load(url)
                    .apply(options)
                    .into(targetImage);
        } catch (OutOfMemoryError ignored) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    public static void loadImage(RequestManager rm, String url, ImageView targetImage) {
        try {
            rm.load(url)
                    .into(targetImage);
        } catch (OutOfMemoryError ignored) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    /**
     * Delivers the loaded resource to a SimpleTarget callback instead of a view, for callers that
     * need the result itself.
     */
    public static void loadImage(RequestManager rm, String url, SimpleTarget simpleTarget) {
        try {
            rm.load(url)
                    .into(simpleTarget);
        } catch (OutOfMemoryError ignored) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    /**
     * Dismisses a showing dialog only when its base context is not an Activity or is an Activity
     * still alive. If the dialog's context is not a ContextWrapper, the cast fails, the exception
     * is dropped and the dialog stays up.
     */
    public static void dismissProgressDialog(Dialog progressDialog){
        try{
            if (progressDialog != null && progressDialog.isShowing()) {
                Context context = ((ContextWrapper) progressDialog.getContext()).getBaseContext();
                if (context instanceof Activity) {
                    // Activity.isDestroyed exists only from API 17, so older versions check
                    // isFinishing alone.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!((Activity) context).isFinishing() && !((Activity)context).isDestroyed()) {
                            dismissWithExceptionHandling(progressDialog);
                        }
                    } else if (!((Activity)context).isFinishing()) {
                        dismissWithExceptionHandling(progressDialog);
                    }
                } else {
                    dismissWithExceptionHandling(progressDialog);
                }
            }
        }catch (OutOfMemoryError ignored){
        }catch (Exception ignored){
        }
    }

    /**
     * Exceptions from dismiss are dropped, so callers never see a failure from closing the window.
     */
    public static void dismissWithExceptionHandling(Dialog progressDialog){
        try {
            progressDialog.dismiss();
        } catch (final Exception ignored) {
        }
    }

    /**
     * Same checks as the Dialog overload; a ProgressDialog argument binds here by its static type,
     * as in LoadSharingTask.
     */
    public static void dismissProgressDialog(ProgressDialog pDialog){
        try{
            if (pDialog != null && pDialog.isShowing()) {
                Context context = ((ContextWrapper) pDialog.getContext()).getBaseContext();
                if (context instanceof Activity) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!((Activity) context).isFinishing() && !((Activity)context).isDestroyed()) {
                            dismissWithExceptionHandling(pDialog);
                        }
                    } else if (!((Activity)context).isFinishing()) {
                        dismissWithExceptionHandling(pDialog);
                    }
                } else {
                    dismissWithExceptionHandling(pDialog);
                }
            }
        }catch (OutOfMemoryError ignored){
        }catch (Exception ignored){
        }
    }

    public static void dismissWithExceptionHandling(ProgressDialog pDialog){
        try {
            pDialog.dismiss();
        } catch (final Exception e) {
        }
    }

    /**
     * From API 11 the task runs on THREAD_POOL_EXECUTOR, so several shares can run in parallel;
     * older versions use execute. Failures to start the task are dropped without reporting.
     */
    public static void sharing(Context ctx, Bitmap bitmap, String label){
        try{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new LoadSharingTask(ctx, bitmap, label).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new LoadSharingTask(ctx, bitmap, label).execute();
            }
        } catch (OutOfMemoryError ignored) {
        } catch (Exception ex) {
        }
    }

    /**
     * Shows a progress dialog on the UI thread, builds and starts the share in the background,
     * then dismisses the dialog. context must be an Activity, or no dialog is shown.
     */
    private static class LoadSharingTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute; stays null when context is not a
         * live Activity.
         */
        ProgressDialog progressDialog;
        Context context;
        Bitmap bitmap;
        String name;

        public LoadSharingTask(Context context, Bitmap bitmap, String name){
            this.context = context;
            this.bitmap = bitmap;
            this.name = name;
        }

        @Override
        protected void onPreExecute() {
            try{
                super.onPreExecute();
                if (progressDialog != null && progressDialog.isShowing()) {
                    dismissProgressDialog(progressDialog);
                }
                // A non-Activity context throws ClassCastException here, which is reported, and no
                // dialog is created.
                Activity activity = (Activity) context;
                if(activity != null && !activity.isFinishing()){
                    // The last argument makes the dialog indeterminate, a spinner with no progress
                    // value.
                    progressDialog = ProgressDialog.show(context,
                            "Loading sharing...", "Please wait...", true);
                }
            } catch(OutOfMemoryError ignored) {}
            catch (Exception ex) {
                Keys.reportCrash(ex);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs the whole share off the UI thread; the result is true whatever loadShare did.
            loadShare(context, bitmap, name);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A null dialog stops at the null check in dismissProgressDialog.
            dismissProgressDialog(progressDialog);
        }

        private static void loadShare(Context context, Bitmap bitmap, String name) {
            try {
                // With no bitmap, the launcher icon is shared instead; a failed decode ends the
                // share quietly.
                if(bitmap==null) {
                    try {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                    } catch (OutOfMemoryError oom) {
                        return;
                    } catch (Exception ex) {
                        Keys.reportCrash(ex);
                        return;
                    }
                }

                // decodeResource can return null, so this rechecks before saving.
                if(bitmap==null) return;

                String path = null;
                try{
                    // insertImage stores the bitmap in the shared image collection and returns its
                    // content address as a string, or null when the insert fails; any exception
                    // also leaves path null.
                    path = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                            bitmap, "Nur", null);
                }catch (Exception ignore){}
                if(path == null) {
                    // fall back to a PNG in the app cache
                    try {
                        File cachePath = new File(context.getCacheDir(), "images");
                        cachePath.mkdirs(); // don't forget to make the directory
                        // Each fallback writes the same images/image.png, so a new share
                        // overwrites the previous file; the quality argument has no effect for
                        // PNG.
                        FileOutputStream stream = new FileOutputStream(cachePath + "/image.png");
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        stream.close();
                        File imagePath = new File(cachePath, "image.png");
                        path = imagePath.getPath();
                    } catch (IOException e) {}
                }
                // A null URI from Keys.getUriFromPath stops the share before any intent is built.
                Uri u = Keys.getUriFromPath(context, path);
                if(u == null){
                    return;
                }
                String appName = context.getString(R.string.app_name);
                // The text is the app name, the label and two store links; the subject below uses
                // the same name and label.
                String shareText = appName + ": " + name;
                shareText += "\nFrom app https://play.google.com/store/apps/details?id=" + context.getPackageName();
                shareText += "\nFrom developer https://play.google.com/store/apps/developer?id=ExampleDeveloper";
                // insertImage's content:// address has the type it stored; a cache file's comes
                // from its extension.
                final String mime = path.startsWith("content://") ? context.getContentResolver().getType(u) : Keys.getMimeType(path);
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setDataAndType(u, mime);
                intent.putExtra("mimeType", mime);
                // The flag covers whichever app the chooser starts; the loop below also grants
                // read access to each resolving package.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, u);
                intent.putExtra(Intent.EXTRA_SUBJECT, appName + " " + name);
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                try {
                    if(context.getPackageManager() == null) {
                        return;
                    }
                    // MATCH_DEFAULT_ONLY limits the list to activities that accept the default
                    // category, the ones an implicit send can reach.
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities
                            (intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if(resInfoList == null) return;
                    // let every possible share target read the image
                    for (ResolveInfo resolveInfo : resInfoList) {
                        if(resolveInfo == null || resolveInfo.activityInfo == null) continue;
                        String packageName = resolveInfo.activityInfo.packageName;
                        if(packageName != null) {
                            context.grantUriPermission(packageName, u,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                } catch (OutOfMemoryError ignored) {
                } catch (Exception ex) {
                    Keys.reportCrash(ex);
                }
                // The chooser is started even if granting permissions failed, since that block
                // catches its own exceptions.
                Intent chooser = Intent.createChooser(intent, "Share via");
                if(chooser != null) {
                    context.startActivity(chooser);
                }
            } catch (OutOfMemoryError ignored) {
            } catch (Exception ex) {
                Keys.reportCrash(ex);
            }
        }
    }

    /**
     * Returns null for a null view or any failure; the show methods then call show on null, which
     * throws and is caught there, so nothing appears.
     */
    private static Snackbar makeSnackBar(View v, String content, boolean isLengthLong, int color) {
        try {
            if (v == null) return null;
            Snackbar snackbar;
            if (isLengthLong) snackbar = Snackbar.make(v, content, Snackbar.LENGTH_LONG);
            else snackbar = Snackbar.make(v, content, Snackbar.LENGTH_SHORT);
            // Recolors the message by reaching the Snackbar's TextView through the design
            // library's snackbar_text id.
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
            return snackbar;
        } catch(OutOfMemoryError ignored){
        } catch (Exception e) {
        }
        return null;
    }

    public static void showToastSuccess1(Context context, final String str, boolean isLengthLong){
    }

    /**
     * Yellow text marks success; showToastError and showToastInfo differ only in using red and
     * white.
     */
    public static void showToastSuccess(View v, final String str, boolean isLengthLong){
        try{
            makeSnackBar(v, str, isLengthLong, Color.YELLOW).show();
        } catch(OutOfMemoryError ignored){}
        catch (Exception ignored) { }
    }

    public static void showToastError(View v, final String error, boolean isLengthLong){
        try{
            makeSnackBar(v, error, isLengthLong, Color.RED).show();
        } catch(OutOfMemoryError ignored){}
        catch(Exception ignored){
        }
    }

    public static void showToastInfo(View v, final String str, boolean isLengthLong){
        try{
            makeSnackBar(v, str, isLengthLong, Color.WHITE).show();
        } catch(OutOfMemoryError ignored){}
        catch (Exception ignored) {}
    }
}
