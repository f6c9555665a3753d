/*
 * Stand-in for the gift icon view of the maker's promotion library: a plain image view, as no
 * gift icons are ever switched here.
 */
package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class GiftSwitchView extends AppCompatImageView {
    public GiftSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void release() {
        setImageDrawable(null);
    }
}
