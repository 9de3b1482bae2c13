/*
 * Static UI helpers for guarded dialog dismissal, switching between two views and sharing an
 * image. sharing starts a LoadSharingTask, which shows a progress dialog and runs loadShare on a
 * background thread to store the bitmap and open a share chooser. The task then closes the dialog
 * through dismissProgressDialog. Dismissal first checks that the hosting Activity is not finishing
 * or destroyed, and it swallows any exception that dismiss throws.
 */
package com.miriria.coc.tips.layouts.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import com.miriria.coc.tips.R;
import com.miriria.coc.tips.common.Keys;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UIUtil {

    /**
     * Acts only on a non-null dialog that is showing. The dialog's context is cast to
     * ContextWrapper and unwrapped so the Activity beneath it can be checked, and a context that
     * is not a ContextWrapper throws ClassCastException. Activity.isDestroyed exists only from API
     * 17, so older releases check isFinishing alone.
     */
    public static void dismissProgressDialog(final Dialog progressDialog){

        if (progressDialog!=null && progressDialog.isShowing()) {
            final Context context = ((ContextWrapper) progressDialog.getContext()).getBaseContext();
            if (context instanceof Activity) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                        dismissWithExceptionHandling(progressDialog);
                    }
                }else{
                    if (!((Activity) context).isFinishing()) {
                        dismissWithExceptionHandling(progressDialog);
                    }
                }
            } else {
                dismissWithExceptionHandling(progressDialog);
            }
        }
    }

    /**
     * Any exception from dismiss is caught and dropped, so callers never see it.
     */
    public static void dismissWithExceptionHandling(Dialog dialog){
        try {
            dialog.dismiss();
        }catch(Exception e){

        }
    }

    /**
     * Same checks as the Dialog overload; a ProgressDialog argument binds here because it is the
     * more specific type.
     */
    public static void dismissProgressDialog(final ProgressDialog progressDialog){
        if (progressDialog!=null && progressDialog.isShowing()) {
            final Context context = ((ContextWrapper) progressDialog.getContext()).getBaseContext();
            if (context instanceof Activity) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                        dismissWithExceptionHandling(progressDialog);
                    }
                }else{
                    if (!((Activity) context).isFinishing()) {
                        dismissWithExceptionHandling(progressDialog);
                    }
                }
            } else {
                dismissWithExceptionHandling(progressDialog);
            }
        }
    }

    public static void dismissWithExceptionHandling(ProgressDialog dialog){
        try {
            dialog.dismiss();
        }catch(Exception e){

        }
    }

    /**
     * isOk must be non-null, because unboxing a null Boolean throws. True hides the first view and
     * shows the second; false does the reverse.
     */
    public static void setUIOk(Boolean isOk, View bg, View ac){
        if(isOk){
            bg.setVisibility(View.GONE);
            ac.setVisibility(View.VISIBLE);
        }else{
            bg.setVisibility(View.VISIBLE);
            ac.setVisibility(View.GONE);
        }
    }

    /**
     * Carries the share inputs from sharing to loadShare. It must be built on the UI thread,
     * because the constructor already shows the progress dialog.
     */
    private static class LoadSharingTask extends AsyncTask<String, Void, Boolean> {
        Context context;
        Bitmap bitmap;
        String name;
        final ProgressDialog progressDialog;

        public LoadSharingTask(Context taskContext, Bitmap taskBitmap, String taskName) {
            context = taskContext;
            bitmap = taskBitmap;
            name = taskName;

            progressDialog = ProgressDialog.show(context, "Loading sharing", "Please wait..", true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Runs on the worker thread. The result is true whatever loadShare does, so
            // onPostExecute only dismisses the dialog.
            loadShare(context, bitmap, name);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dismissProgressDialog(progressDialog);
        }
    }

    /**
     * From API 11 the task goes to the thread pool executor so it can run alongside other
     * AsyncTasks; earlier releases use plain execute.
     */
    public static void sharing(Context context, Bitmap bitmap, String name){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            new LoadSharingTask(context, bitmap, name).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            new LoadSharingTask(context, bitmap, name).execute();
        }
    }

    /**
     * A null bitmap falls back to the launcher icon, and if that also decodes to null nothing is
     * shared. The image is first inserted into the MediaStore; a failure there is swallowed and
     * leaves the path null. An OutOfMemoryError is dropped silently, and other exceptions are
     * reported through Keys.reportCrash.
     */
    private static void loadShare( Context context, Bitmap bitmap, String name) {

        try {
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            }

            if (bitmap == null) {
                return;
            }

            String bitmapPath = null;
            try {
                bitmapPath = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        bitmap, "Nur", null);
            } catch (Exception ex) {
            }
            // Fall back to the app cache when the media store insert fails
            if (bitmapPath == null) {
                try {
                    File path = new File(context.getCacheDir(), "images");
                    path.mkdirs();
                    // The file name is fixed, so each fallback share overwrites the previous
                    // cached image. PNG is lossless, so the quality argument of 100 has no effect.
                    FileOutputStream file = new FileOutputStream(path + "/image.png");
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
                    file.close();
                    bitmapPath = new File(path, "image.png").getPath();
                } catch (IOException ex) {
                }
            }

            Uri bitmapUri = Keys.getUriFromPath(context, bitmapPath);
            // Without a URI there is nothing to attach, so no chooser opens.
            if(bitmapUri == null) {
                return;
            }

            String appName = context.getString(R.string.app_name);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Lets the receiving app read the stream URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/*");
            // The body text joins the app name, the item name and two store lines.
            String showContent = appName + ": " + name;
            showContent += "\nFrom app https://play.google.com/store/apps/details?id=" + context.getPackageName();
            showContent += "\nFrom developer https://play.google.com/store/apps/developer?id=ExampleDeveloper";
            shareIntent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName + " " + name);
            shareIntent.putExtra(Intent.EXTRA_TEXT, showContent);
            context.startActivity(Intent.createChooser(shareIntent, "Share via"));
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash("LOAD SHARE: " + e.toString());
        }
    }
}
