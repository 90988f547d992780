/*
 * Splash screen that clears the static imagePaths list and wires the start button to
 * StartClickListener. On API 23 and above it first asks at runtime for storage, camera and network
 * permissions if any of them is missing. onCreate does not wait for the answer to that request.
 */
package com.norrorix.beautycamera;

import base.BaseActivity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import java.util.ArrayList;

import listeners.StartClickListener;

import requester.PermissionRequester;
import checker.PermissionHelper;

public class MainActivity extends BaseActivity
{
    public ImageView startButton;

    /**
     * Static list emptied on every onCreate; nothing else in this class reads or fills it.
     */
    public static ArrayList<String> imagePaths=new ArrayList<String>();


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        imagePaths.clear();
        startButton=findViewById(R.id.startButton);
        // Runtime permission checks exist from API 23 (M) onward; on older versions the
        // permissions are granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // If any one of the six permissions is missing, all six are requested at once.
            // INTERNET, ACCESS_NETWORK_STATE and ACCESS_WIFI_STATE are normal permissions granted
            // at install, so in practice the camera and storage permissions decide whether the
            // request is made.
            if (PermissionHelper.checkPermission(getApplicationContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || PermissionHelper.checkPermission(getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || PermissionHelper.checkPermission(getApplicationContext(),
                    Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
                    || PermissionHelper.checkPermission(getApplicationContext(),
                    Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
                    || PermissionHelper.checkPermission(getApplicationContext(),
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || PermissionHelper.checkPermission(getApplicationContext(),
                    Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                // Request code 10 identifies this request in the permission result callback.
                PermissionRequester.request(this,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.INTERNET,
                                Manifest.permission.CAMERA,
                                Manifest.permission.ACCESS_NETWORK_STATE,
                                Manifest.permission.ACCESS_WIFI_STATE
                        },
                        10);
            }
        }

        // Wired without waiting for the permission answer, so the button can be tapped while the
        // request is pending or after it is denied.
        startButton.setOnClickListener(new StartClickListener(MainActivity.this));



    }



}
