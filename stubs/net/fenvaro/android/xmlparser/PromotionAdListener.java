/*
 * Stand-in for the ad listener of the maker's promotion library.
 */
package net.fenvaro.android.xmlparser;

import com.google.android.gms.ads.AdListener;

public class PromotionAdListener extends AdListener {
}
