package com.elnora.yxc.scan;

/**
 * Implemented by activities that show the scanner over a page; the page asks for it through the
 * bridge, so calls may come from any thread.
 */
public interface OnCameraListener {
    /**
     * Shows the camera area topMargin pixels from the top. type and manual go to
     * BarcodeFragment.newInstance.
     */
    void showCamera(int topMargin, int type, boolean manual);

    /** Releases the camera and removes the scanner. */
    void hideCamera();
}
