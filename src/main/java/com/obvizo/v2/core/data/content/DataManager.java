/*
 * A lazily created singleton that shows remote images in ImageViews. Each call tags the view with
 * its url and sets a placeholder. The download then runs on GBThreadPoolExecutor, and the result
 * is posted back through one Handler on the main looper. The url tag links a late result to its
 * view. Nothing is cached, so each call downloads again.
 */
package com.obvizo.v2.core.data.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.vardhman.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images into views: download on the pool, show on the main thread.
 */
public class DataManager {

    private static final String TAG = DataManager.class.getSimpleName();
    /**
     * These milliseconds are used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 15000;
    private static DataManager sInstance;

    /**
     * Pool threads post their view updates here, as Android views may only be touched on the main
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Being synchronized keeps two threads from each creating an instance.
     */
    public static synchronized DataManager instance() {
        if (sInstance == null) {
            sInstance = new DataManager();
        }
        return sInstance;
    }

    /**
     * Shows the default bitmap, then the downloaded image, unless the view was given another url
     * in the meantime (a recycled cell).
     */
    public void loadItemFocalImage(final String url, final ImageView view, Bitmap defaultBitmap) {
        // The tag is set before the early return, so even an empty url makes a pending download
        // for the view's previous url fail its check and be dropped.
        view.setTag(R.id.tag_image_url, url);
        view.setImageBitmap(defaultBitmap);
        if (!Utils.isStringValid(url)) {
            return;
        }
        GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, url) {
            @Override
            public void run() {
                final Bitmap bitmap = download(mUrl);
                // A failed or undecodable download leaves the placeholder in place.
                if (bitmap == null) {
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a view tagged "a" and then reused and tagged "b" before "a"
                        // arrives, a's bitmap fails this check and is dropped.
                        if (mUrl.equals(view.getTag(R.id.tag_image_url))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // getResponseCode sends the request. Any status other than 200 gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                GBLog.e(TAG, "Image " + url + " answered " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for data it cannot decode. The try closes the stream
                // and the finally disconnects on every path.
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            // A malformed url is an IOException too, so it also ends here with null.
            GBLog.e(TAG, "Image " + url + " failed: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static Drawable getVectorDrawableFromResource(int resId) {
        // The drawable is resolved with the application context, not an activity's.
        return AppCompatResources.getDrawable(GBApplication.getAppContext(), resId);
    }
}
