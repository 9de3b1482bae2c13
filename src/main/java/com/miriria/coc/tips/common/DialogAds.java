/*
 * Shows an ad dialog from the dialog_ads layout in two ways. showPopupAds builds a new dialog on
 * each call: cancel and close dismiss it and then notify the optional listener, while the image
 * and OK button open a store search and leave the dialog open. An instance instead inflates the
 * layout once in its constructor and keeps the views. showApp then fills them for one app and
 * rewires every handler, so each call replaces the previous handlers on the same dialog.
 */
package com.miriria.coc.tips.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miriria.coc.tips.R;
import com.miriria.lib.helper.Function;

public class DialogAds {
  private DialogAdsListener dialogAdsListener;

  public interface DialogAdsListener {
    void onClosed();
  }

  /**
   * This instance's dialog, built in the constructor, so showApp shows and dismisses its own;
   * showPopupAds builds one of its own.
   */
  private Dialog dialog;

  /**
   * Package-private, so only classes in this package can create an instance.
   */
  DialogAds(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    final View contentView = inflater.inflate(R.layout.dialog_ads, null);
    int screenWidth = Function.getScreenW1(context);
    // The minimum width is 80% of the reported screen width, rounded; for example, 1080 gives 864.
    contentView.setMinimumWidth(Math.round(screenWidth * 0.8f));
    dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(contentView);
    // Views are looked up once here and reused by every showApp call.
    btnPopupCancel = (Button) dialog.findViewById(R.id.btnPopupCancel);
    btnPopupOK = (Button) dialog.findViewById(R.id.btnPopupOK);
    imgClosePopup = (ImageView) dialog.findViewById(R.id.imgClosePopup);
    imgAds = (ImageView) dialog.findViewById(R.id.imgAds);
    txtPopup = (TextView) dialog.findViewById(R.id.txtPopup);
  }

  Button btnPopupCancel, btnPopupOK;
  ImageView imgClosePopup, imgAds;
  TextView txtPopup;

  public static void showPopupAds(final Context ctx, final DialogAdsListener dialogAdsListener) {
    final Dialog dialog = new Dialog(ctx);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_ads);
    //Cancel
    Button btnPopupCancel = (Button) dialog.findViewById(R.id.btnPopupCancel);
    btnPopupCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        // The listener may be null, and it is told only about closing, not about store visits.
        if (dialogAdsListener != null) {
          dialogAdsListener.onClosed();
        }
      }
    });
    //Close
    ImageView btnPopupClose = (ImageView) dialog.findViewById(R.id.imgClosePopup);
    btnPopupClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        if (dialogAdsListener != null) {
          dialogAdsListener.onClosed();
        }
      }
    });
    //Ad image
    ImageView imgAds = (ImageView) dialog.findViewById(R.id.imgAds);
    imgAds.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the store search without dismissing, so the dialog is still showing when the user
        // comes back.
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")));
      }
    });
    //OK
    Button btnPopupOK = (Button) dialog.findViewById(R.id.btnPopupOK);
    btnPopupOK.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")));
      }
    });
    dialog.show();
  }

  public void showApp(final Context ctx, final String appName, final String appPack, int id) {
    txtPopup.setText("Install " + appName);
    btnPopupCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    //Close
    imgClosePopup.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    //Ad image
    imgAds.setImageResource(id);
    imgAds.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Dismisses before opening the store details page for appPack, so the dialog is gone when
        // the user returns.
        dialog.dismiss();
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPack)));
      }
    });
    //OK
    btnPopupOK.setText("Install");
    btnPopupOK.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPack)));
      }
    });
    dialog.show();
  }
}
