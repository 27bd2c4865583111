package com.elnora.yxc.scan;

/**
 * Implemented by the activity hosting BarcodeFragment; receives each scanned or typed code.
 */
public interface OnBarcodeListener {
    void updateBarcode(String barcode);
}
