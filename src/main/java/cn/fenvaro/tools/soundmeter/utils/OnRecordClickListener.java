/*
 * Callback that receives the clicked view together with its SoundRecord.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.view.View;

import cn.fenvaro.tools.soundmeter.model.SoundRecord;

public interface OnRecordClickListener {
    void onRecordClick(View view, SoundRecord soundRecord);
}
