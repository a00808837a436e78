// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads, not on Maven Central): no callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
}
