/*
 * Shows a share dialog with a title, two share choices and a cancel entry, at 90% of the screen
 * width. onCreate sets the layout and only then binds the views and sets up the window, because
 * findViewById finds them only after setContentView. Text colours follow the darkTheme flag given
 * to the constructor.
 */
package cn.fenvaro.tools.soundmeter.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.fenvaro.tools.soundmeter.utils.DisplayUtils;

import fenvaro.app.tools.soundmeter.noisedetector.R;

/**
 * 分享Dialog
 */
public class ShareDialog extends AlertDialog implements View.OnClickListener {
    private Context context;
    private TextView titleView, dataView, audioFileView, cancelView;

    private ShareListener listener;

    private boolean darkTheme;

    public ShareDialog(Context context, boolean darkTheme, ShareListener listener) {
        super(context);
        this.context = context;
        this.darkTheme = darkTheme;
        this.listener = listener;
    }

    private void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is 90% of the screen width, truncated to int.
        params.width = (int) (DisplayUtils.getScreenWidth(context) * 0.9);
        window.setAttributes(params);
        //设置字体颜色
        applyTextColors();
        dataView.setOnClickListener(this);
        audioFileView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    private void bindViews() {
        titleView = findViewById(R.id.share_dialog_tv_title);
        dataView = findViewById(R.id.share_dialog_tv_data);
        audioFileView = findViewById(R.id.share_dialog_tv_audio_file);
        cancelView = findViewById(R.id.share_dialog_tv_cancel);
    }

    private void applyTextColors() {
        // With darkTheme false the title and choices turn white, otherwise they take the dark
        // colour. The cancel view's colour is not changed here.
        if (!darkTheme) {
            titleView.setTextColor(context.getResources().getColor(R.color.white));
            audioFileView.setTextColor(context.getResources().getColor(R.color.white));
            dataView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            titleView.setTextColor(context.getResources().getColor(R.color.dark));
            dataView.setTextColor(context.getResources().getColor(R.color.dark));
            audioFileView.setTextColor(context.getResources().getColor(R.color.dark));
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is the one given to the constructor. The cancel view only dismisses.
        if (v.getId() == R.id.share_dialog_tv_data) {
            listener.onDataClick();
        } else if (v.getId() == R.id.share_dialog_tv_audio_file) {
            listener.onAudioFileClick();
        }
        // Every tap on one of the three registered views dismisses the dialog, after the listener
        // call when there is one.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_dialog);
        bindViews();
        // bindViews must run first, because initWindow reads the bound views and would otherwise
        // hit nulls.
        initWindow();
    }

    /**
     * These are callbacks for the two share choices. Each runs on the click, just before the
     * dialog is dismissed.
     */
    public interface ShareListener {
        void onDataClick();

        void onAudioFileClick();
    }

}
