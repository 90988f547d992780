/*
 * Shows a grid of saved pictures read from the app's folder on external storage, opens one
 * full-screen in a dialog when tapped, and loads an interstitial ad. onCreate refills the static
 * imagePaths list, which the adapter already holds, and then binds the grid. The click listener
 * stores the tapped position in selectedIndex and reads the path back from that same list. The ad
 * layout is made visible, a runnable is posted for five seconds later, and the interstitial is
 * created and loaded last.
 */
package com.norrorix.beautycamera;

import base.BaseActivity;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

import listeners.BackClickListener;
import listeners.CreationInterstitialListener;
import listeners.DelayedAdRunnable;

import adapter.ImagePathAdapter;

import storage.StorageConstants;

public class ActMyCreation extends BaseActivity {

    public RelativeLayout adLayout;
    public InterstitialAd interstitialAd;
    public ImageView backButton;

    public GridView gridView;
    public ImagePathAdapter adapter;

    /**
     * Static, so its contents outlive one screen; it is cleared and refilled on each onCreate and
     * shared with the grid click listener.
     */
    public static ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Position of the last tapped grid cell, set before the dialog reads the path at that index.
     */
    public static int selectedIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_creation);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        gridView = findViewById(R.id.gridPath);


        // The adapter is given the list object itself before the list is cleared and filled, so it
        // shows the entries added below once setAdapter runs.
        adapter = new ImagePathAdapter(ActMyCreation.this, imagePaths);

        imagePaths.clear();

        File[] listFile;

        // listFiles returns null when the folder is missing or is not a directory, and the else
        // branch below only prints a message in that case.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/"+StorageConstants.folderName+"/");

        listFile = file.listFiles();

        if (listFile != null) {

            // Walks the array from last to first, so the grid shows entries in the reverse of
            // listFiles order.
            for (int i = listFile.length - 1; i >= 0; i--) {

                final String imagePath = listFile[i].toString();
                File temp = new File(imagePath);

                Log.d(temp.length() + "",temp.length()+"");
                // Files of 1024 bytes or less are only logged and left out of the list; nothing is
                // deleted here despite the log text. A 900-byte file is skipped, while a 2000-byte
                // .png is added.
                if(temp.length() <= 1024) {
                    Log.e("Invalid Image","Delete Image");
                }
                else
                {
                    // Matches by substring anywhere in the path, not only at the end, so a name
                    // such as a.jpg.bak also passes; case matters, so .JPG does not match.
                    if (listFile[i].toString().contains(".jpg") || listFile[i].toString().contains(".png") || listFile[i].toString().contains(".jpeg")) {


                        imagePaths.add(imagePath);
                    }
                }
                System.out.println(imagePath);
            }
        } else {
            System.out.println("Empty Folder");
        }

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new GridItemClickListener());

        backButton=findViewById(R.id.backButton);
        backButton.setOnClickListener(new BackClickListener(this));

        adLayout=findViewById(R.id.adLayout);
        adLayout.setVisibility(View.VISIBLE);

        // Runs DelayedAdRunnable with this activity 5000 ms later on the main thread.
        new Handler().postDelayed(new DelayedAdRunnable(this), 5000);

        initAd();
    }

    /**
     * Static accessors that let the listener classes reach the ad views of a given instance.
     */
    public static RelativeLayout getAdLayout(ActMyCreation creation) {
        return creation.adLayout;
    }

    public static InterstitialAd getInterstitialAd(ActMyCreation creation) {
        return creation.interstitialAd;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDestroy() {
        // interstitialAd is set in onCreate through initAd, so it is non-null here once onCreate
        // has finished.
        interstitialAd.destroy();
        super.onDestroy();
    }

    class GridItemClickListener implements AdapterView.OnItemClickListener {

        public GridItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedIndex = position;
            final Dialog dialog = new Dialog(ActMyCreation.this);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.single_fullscreen_image);
            Window window= dialog.getWindow();
            // Sizes the dialog window to the full display width and height read just above.
            window.setLayout(dm.widthPixels, dm.heightPixels);
            dialog.setCanceledOnTouchOutside(true);

            ImageView imageView=dialog.findViewById(R.id.imgFullscreen);
            // Reads the path at selectedIndex from the shared list, which holds the same entries
            // the adapter shows.
            imageView.setImageURI(Uri.parse(imagePaths.get(selectedIndex)));
            dialog.show();
        }
    }

    private void initAd()
    {
        // The placement id comes from a string resource; the listener gets this activity so it can
        // act on the ad's load events.
        interstitialAd = new InterstitialAd(this, getString(R.string.fbInterstitialAdId));
        interstitialAd.setAdListener(new CreationInterstitialListener(ActMyCreation.this));
        interstitialAd.loadAd();

    }


}
