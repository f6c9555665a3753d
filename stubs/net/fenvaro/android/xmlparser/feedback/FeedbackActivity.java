/*
 * Stand-in for the feedback screen of the maker's promotion library: a plain screen whose Send
 * hands the typed text to an e-mail app.
 */
package net.fenvaro.android.xmlparser.feedback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.fenvaro.promotionsdk.R;

public class FeedbackActivity extends AppCompatActivity {
    /**
     * theme 1 is light, 2 is dark.
     */
    public static void start(Activity activity, int theme) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class).putExtra("theme", theme));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getIntent().getIntExtra("theme", 1) == 2 ? R.style.AppThemeDark : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setTitle(R.string.feedback);
        EditText text = new EditText(this);
        text.setHint(R.string.feedback_hint);
        text.setMinLines(5);
        Button send = new Button(this);
        send.setText(R.string.send);
        send.setOnClickListener(v -> send(text.getText().toString()));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(text);
        layout.addView(send);
        setContentView(layout);
    }

    private void send(String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_email_app, Toast.LENGTH_SHORT).show();
        }
    }
}
