package com.dalrino.benbenuser.util.camera;

// Filled by a later issue.
public interface CameraResult {
    void onSuccess(String filePath);

    void onFail(String message);
}
