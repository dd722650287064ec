package com.dalrino.benbenuser.util.camera;

import android.app.Activity;
import android.content.Intent;

// Filled by a later issue.
public class CameraProxy {

    public CameraProxy(CameraResult cameraResult, Activity activity) {
    }

    public void getPhoto2AlbumCrop(String outPath) {
    }

    public void getPhoto2CameraCrop(String outPath) {
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
    }
}
