/*
 * Shows the finished photo from BeautyActivity.previewBitmap over a blurred copy of itself, offers
 * share targets, and loads a native ad when a network is up. onCreate sets the preview, wires the
 * share and home buttons to onClick, builds the blur with RenderScript, and then either starts the
 * ad load or shows the fallback layout. ShareNativeAdListener gets this activity and can pass a
 * loaded ad to showNativeAd, which fills the ad_unit layout. onClick shares the file at
 * BeautyActivity.savedImagePath through a FileProvider uri, either to one named app or through the
 * system chooser.
 */
package com.norrorix.beautycamera;

import base.BaseActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.norrorix.beautycamera.beauty.SelectBeautyImage;
import com.elvalia.beautylib.BeautyActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import listeners.NewImageClickListener;
import listeners.ShareNativeAdListener;

import app.config.AppInfo;

public class ActShareImage extends BaseActivity implements View.OnClickListener{

    public LinearLayout backgroundLayout;
    public ImageView previewImage;
    public ImageView newImageButton, homeButton;
    public NativeAd nativeAd;
    public LinearLayout fallbackLayout, adContainer, adView;

    public String imagePath;

    public ImageView whatsAppButton, instagramButton, facebookButton, shareButton;

    public ActShareImage()
    {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_share_image);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        backgroundLayout=findViewById(R.id.backLayout);
        previewImage=findViewById(R.id.previewImage);
        // BeautyActivity.previewBitmap is set before this activity starts, and is gone when the
        // process was killed since: then there is no photo to share, and the screen closes.
        if (BeautyActivity.previewBitmap == null) {
            finish();
            return;
        }
        previewImage.setImageBitmap(BeautyActivity.previewBitmap);

        homeButton=findViewById(R.id.homeButton);
        homeButton.setOnClickListener(this);

        whatsAppButton=findViewById(R.id.whatsAppButton);
        whatsAppButton.setOnClickListener(this);

        instagramButton=findViewById(R.id.instagramButton);
        instagramButton.setOnClickListener(this);

        facebookButton=findViewById(R.id.fbButton);
        facebookButton.setOnClickListener(this);

        shareButton=findViewById(R.id.shareButton);
        shareButton.setOnClickListener(this);

        Bitmap original=BeautyActivity.previewBitmap;
        // The blur works on a copy scaled to 40 percent and rounded, so a 1000x800 photo becomes
        // 400x320. The blur pass then touches far fewer pixels, and the stretched background looks
        // softer. The false flag turns off filtering while scaling.
        Bitmap resized = Bitmap.createScaledBitmap(original, Math.round(original.getWidth() * 0.4f), Math.round(original.getHeight() * 0.4f), false);

        // Output bitmap with the same size and config as the scaled input.
        Bitmap blurredBitmap = Bitmap.createBitmap(resized);

        RenderScript renderScript = RenderScript.create(this);

        // U8_4 means four 8-bit channels per pixel, which matches ARGB_8888 bitmaps.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation allocationIn = Allocation.createFromBitmap(renderScript, resized);
        Allocation allocationOut = Allocation.createFromBitmap(renderScript, blurredBitmap);

        // Radius is in pixels; ScriptIntrinsicBlur accepts values above 0 and up to 25.
        blurScript.setRadius(7.5f);
        blurScript.setInput(allocationIn);
        blurScript.forEach(allocationOut);

        // Copies the blurred pixels back into the bitmap, after which the allocations, script and
        // context are released because nothing else uses them.
        allocationOut.copyTo(blurredBitmap);
        allocationIn.destroy();
        allocationOut.destroy();
        blurScript.destroy();
        renderScript.destroy();

        // The background uses the small blurred bitmap, and BitmapDrawable stretches it to the
        // layout's size.
        backgroundLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), blurredBitmap));

        newImageButton=findViewById(R.id.newImageButton);
        newImageButton.setOnClickListener(new NewImageClickListener(ActShareImage.this));

        fallbackLayout=findViewById(R.id.fallback);
        adContainer=findViewById(R.id.native_ad_container);

        // With no active connection the ad is never requested and the fallback view takes its
        // place; INVISIBLE keeps the fallback's space, while GONE removes the container from the
        // layout.
        if (isNetworkAvailable()){
            fallbackLayout.setVisibility(View.INVISIBLE);
            adContainer.setVisibility(View.VISIBLE);

            nativeAd = new NativeAd(this, getString(R.string.fbNativeAdId));
            nativeAd.setAdListener(new ShareNativeAdListener(ActShareImage.this));
            nativeAd.loadAd();
        }
        else {
            fallbackLayout.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Static entry point that lets code outside the class bind a loaded ad to a given instance.
     */
    public static void showNativeAd(ActShareImage image, NativeAd ad) {
        image.bindNativeAd(ad);
    }

    public final void bindNativeAd(NativeAd nativeAd){
        // Detaches the ad from any views it was registered with before, so it can be registered
        // with the new views at the end.
        nativeAd.unregisterView();
        adContainer=findViewById(R.id.native_ad_container);
        LayoutInflater inflater=LayoutInflater.from(this);
        // Inflated with attachToRoot false so the layout params come from the container, then
        // added explicitly; each call adds one more ad view.
        adView=(LinearLayout)inflater.inflate(R.layout.ad_unit,adContainer, false);
        adContainer.addView(adView);

        LinearLayout adChoicesContainer=findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView=new AdChoicesView(this, nativeAd, true);
        // Index 0 puts the AdChoices view first in its container.
        adChoicesContainer.addView(adChoicesView, 0);

        AdIconView nativeAdIcon=adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle=adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia=adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext=adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody=adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel=adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction=adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // When the ad has no call to action, the button is hidden but still takes space; its text
        // is set either way.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction()?View.VISIBLE:View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Only the title and the call-to-action button react to clicks, while the media and icon
        // views are passed separately for rendering.
        List<View> clickableViews=new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    public boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and a network that is still
        // connecting counts as available.
        return networkInfo!=null && networkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v){
        // A share intent for the saved file is built on every click, including the home button,
        // and is reused by the three app-specific cases.
        Intent shareIntent=new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, AppInfo.appName+" Created By : "+AppInfo.developerName);

        // The authority must match a provider declared for this app, or getUriForFile throws
        // IllegalArgumentException.
        Uri fileUrl= FileProvider.getUriForFile(this, "com.norrorix.beautycamera.provider",new File(BeautyActivity.savedImagePath));
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUrl);

        String toastMessage="";

        switch (v.getId()){
            case R.id.homeButton:
                Intent i=new Intent(ActShareImage.this,SelectBeautyImage.class);
                // NEW_TASK together with CLEAR_TASK drops the whole back stack, so pressing back
                // from the picker does not return here; the ToHome extra is set to true for
                // SelectBeautyImage to read.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ToHome", true);
                startActivityForResult(i, 20);
                break;
            case R.id.whatsAppButton:
                toastMessage = "WhatsApp doesn't installed";
                try{
                    // setPackage limits the send to one app. When that app is not installed,
                    // startActivity throws ActivityNotFoundException, which the catch turns into a
                    // toast. The Instagram and Facebook cases repeat the same pattern.
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                }
                catch (Exception e){
                    Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.instagramButton:
                toastMessage = "Instagram doesn't installed";
                try{
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                }
                catch (Exception e){
                    Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.fbButton:
                toastMessage = "Facebook doesn't installed";
                try{
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                }
                catch (Exception e){
                    Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.shareButton:
                // Builds a separate intent with no package, so the system chooser lists every app
                // that accepts an image.
                Intent share=new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_TEXT, AppInfo.appName+" Create By : "+AppInfo.developerName);
                Uri imageUrl= FileProvider.getUriForFile(this, "com.norrorix.beautycamera.provider",new File(BeautyActivity.savedImagePath));
                share.putExtra(Intent.EXTRA_STREAM, imageUrl);
                startActivity(Intent.createChooser(share, "Share Image using"));
                break;

            default:
                break;
        }

    }
}
