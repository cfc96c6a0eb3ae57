// Stand-in for the youth banner library 1.x (no Maven artifact here): banner page taps.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
