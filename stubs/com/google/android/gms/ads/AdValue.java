// Stands in for the Google Mobile Ads SDK's AdValue (what an impression earned, in micros of the currency).
package com.google.android.gms.ads;

public class AdValue {

    private final long valueMicros;

    public AdValue(long valueMicros) {
        this.valueMicros = valueMicros;
    }

    public long getValueMicros() {
        return valueMicros;
    }
}
