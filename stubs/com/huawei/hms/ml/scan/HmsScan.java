// Stand-in for Huawei scan kit's HmsScan: one decoded code.
package com.huawei.hms.ml.scan;

public class HmsScan {
    private final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }

    /** The code's text as decoded. */
    public String getOriginalValue() {
        return originalValue;
    }
}
