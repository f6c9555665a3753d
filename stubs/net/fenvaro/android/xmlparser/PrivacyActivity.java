/*
 * Stand-in for the privacy policy screen of the maker's promotion library: a plain screen that
 * shows the app's policy text.
 */
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.fenvaro.promotionsdk.R;

public class PrivacyActivity extends AppCompatActivity {
    public static void start(Activity activity, String url, boolean dark) {
        activity.startActivity(new Intent(activity, PrivacyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.privacy_policy);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.privacy_policy_text);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(text);
        setContentView(scrollView);
    }
}
