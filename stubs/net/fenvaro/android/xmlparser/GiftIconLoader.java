/*
 * Stand-in for the icon loader of the maker's promotion library: it reads an icon cached under the
 * gift's package name and fetches nothing.
 */
package net.fenvaro.android.xmlparser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class GiftIconLoader {
    public interface Callback {
        void onIconLoaded(String packageName, Bitmap bitmap);
    }

    public Bitmap loadIcon(String cachePath, GiftEntity gift, Callback callback) {
        File file = new File(cachePath, gift.getPackageName());
        return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }
}
