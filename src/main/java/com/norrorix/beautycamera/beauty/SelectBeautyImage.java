/*
 * Start screen for picking a photo to edit, built on BeautyInitTask, which supplies the layout,
 * image ids and gallery picking through the overrides below. onCreate copies assets, goes
 * fullscreen, loops three drawables as an animation, shows the ad area and schedules its hiding,
 * then loads an interstitial. The gallery button starts a pick with request code 101, and the
 * creations button opens ActMyCreation. openBeautyEditor hands the chosen image path and a size
 * limit to BeautyActivity under request code 45.
 */
package com.norrorix.beautycamera.beauty;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.ads.InterstitialAd;
import com.norrorix.beautycamera.ActMyCreation;
import com.norrorix.beautycamera.R;
import com.norrorix.beautycamera.MainActivity;
import com.elvalia.beautylib.BeautyActivity;

import ads.view.ViewHider;
import ads.view.AdLoadListener;

import vb.BeautyInitTask;
import storage.StorageConstants;

import app.beauty.AssetCopier;

public class SelectBeautyImage extends BeautyInitTask implements View.OnClickListener {


    public ImageView galleryButton,myCreationButton;
    /**
     * Returned by getImageIds. It holds the same three drawables as the animation, but in gg, ss,
     * dd order rather than ss, gg, dd.
     */
    public int [] imageIds = {R.drawable.gg,R.drawable.ss,R.drawable.dd};

    public RelativeLayout adLayout;
    public InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        new AssetCopier(this);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        galleryButton = findViewById(R.id.ivgallery);
        galleryButton.setOnClickListener(this);

        myCreationButton = findViewById(R.id.ivMyCrt);
        myCreationButton.setOnClickListener(this);

        // Three frames of 2000 ms each, with setOneShot(false), repeat every 6 seconds until
        // stopped.
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.ss), 2000);
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.gg), 2000);
        animationDrawable.addFrame(getResources().getDrawable(R.drawable.dd), 2000);
        animationDrawable.setOneShot(false);

        ImageView imageView = findViewById(R.id.imageView1);
        imageView.setImageDrawable(animationDrawable);
        animationDrawable.start();

        adLayout = findViewById(R.id.adLayout);
        adLayout.setVisibility(View.VISIBLE);
        // The ViewHider runs 5000 ms after creation on the main thread's handler; it can still
        // run after this activity has finished.
        new Handler().postDelayed(new ViewHider(this), 5000);
        interstitialAd = new InterstitialAd(this, getString(R.string.FACEBOOK_ADD_POPUP2));
        interstitialAd.setAdListener(new AdLoadListener(this));
        interstitialAd.loadAd();
    }

    @Override
    public void onDestroy() {
        // interstitialAd is assigned in onCreate, so this relies on onCreate having reached that
        // line.
        interstitialAd.destroy();
        super.onDestroy();
    }

    // Static accessors used by the delayed task and the ad listener
    public static RelativeLayout getAdLayout(SelectBeautyImage image) {
        return image.adLayout;
    }

    public static InterstitialAd getInterstitialAd(SelectBeautyImage image) {
        return image.interstitialAd;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished; a new MainActivity is started on
        // top of it at each back press.
        startActivity(new Intent(SelectBeautyImage.this,MainActivity.class));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.frag_select_beauty_image;
    }

    @Override
    public int[] getImageIds() {
        return imageIds;
    }

    @Override
    public int getTitleResId() {
        // 0 is Resources.ID_NULL and never a valid resource id.
        return 0;
    }

    @Override
    public void openBeautyEditor() {
        int maxSize = StorageConstants.computeMaxSize(1, 650.0f);

        Intent intent = new Intent(getApplicationContext(), BeautyActivity.class);
        // Reads selectedImage from the base class, so an image must already be chosen when this
        // runs.
        intent.putExtra("selectedImagePath", selectedImage.path);
        intent.putExtra("isSession", false);
        intent.putExtra("MAX_SIZE", maxSize);
        StorageConstants.releaseResources();

        // The result comes back to onActivityResult tagged with request code 45.
        startActivityForResult(intent, 45);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.ivgallery:
                startGalleryPick(101);
                break;

            case R.id.ivMyCrt:
                startActivity(new Intent(SelectBeautyImage.this, ActMyCreation.class));
                break;
        }
    }


    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public void myClickHandler(View v) {
    }
}
