/*
 * Runs a crop flow through other apps: first an album pick or a camera shot, then a square crop
 * written to outPath. Each step starts an activity for result on the host activity, which must
 * pass its onActivityResult arguments to onResult. onResult then starts the crop or reports to the
 * CameraResult. outPath is stored when a flow starts and read by the later steps, so one flow must
 * end before another begins.
 */
package com.dalrino.benbenuser.util.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Gets a picture from the album or the camera and has it cropped into a given path, by asking
 * other apps with Intents. The activity hands its results to onResult; the answer goes to the
 * CameraResult.
 */
public class CameraProxy {

    // Consecutive, so onResult can tell its own requests.
    private static final int REQUEST_ALBUM = 201;
    /**
     * onResult's range check needs REQUEST_ALBUM to stay the lowest code and REQUEST_CROP the
     * highest.
     */
    private static final int REQUEST_CAMERA = 202;
    private static final int REQUEST_CROP = 203;

    private CameraResult cameraResult;
    private Activity activity;
    /**
     * Destination file shared by the camera capture and the crop; in the camera flow the crop
     * writes over the captured picture.
     */
    private String outPath;

    public CameraProxy(CameraResult cameraResult, Activity activity) {
        this.cameraResult = cameraResult;
        this.activity = activity;
    }

    /**
     * Picks a picture from the album, then crops it into outPath.
     */
    public void getPhoto2AlbumCrop(String outPath) {
        this.outPath = outPath;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Takes a picture into outPath, then crops it there.
     */
    public void getPhoto2CameraCrop(String outPath) {
        this.outPath = outPath;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full picture to this file, and the later crop reads it back from
        // the same path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPath)));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 aspect ratio, with output of 300 by 300 pixels.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // Asks for no bitmap in the result Intent. The image goes to EXTRA_OUTPUT instead, which
        // is why success is judged by the file.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPath)));
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        // Request codes outside this class's range belong to the host activity and are ignored.
        if (requestCode < REQUEST_ALBUM || requestCode > REQUEST_CROP) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            // Any result other than OK, at any step, ends the flow with 已取消.
            cameraResult.onFail("已取消");
            return;
        }
        switch (requestCode) {
            case REQUEST_ALBUM:
                // The album returns the picked image's Uri in data, and that Uri is handed to the
                // crop.
                crop(data.getData());
                break;
            case REQUEST_CAMERA:
                crop(Uri.fromFile(new File(outPath)));
                break;
            case REQUEST_CROP:
                // Success is judged only by a file existing at outPath, because the crop returns
                // no data.
                if (new File(outPath).exists()) {
                    cameraResult.onSuccess(outPath);
                } else {
                    cameraResult.onFail("图片裁剪失败");
                }
                break;
        }
    }
}
