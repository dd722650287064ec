/*
 * Callback pair that a picture request reports to: a file path when it succeeds, a message when it
 * does not.
 */
package com.dalrino.benbenuser.util.camera;

/**
 * The answer of a CameraProxy pick or capture: the cropped picture's path, or why there is none.
 */
public interface CameraResult {
    void onSuccess(String filePath);

    void onFail(String message);
}
