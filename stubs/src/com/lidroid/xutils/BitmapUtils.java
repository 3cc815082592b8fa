// Stand-in for xUtils 2's BitmapUtils (no served package): loads an image URL into a view over HTTP on a
// background thread, with loading/failed placeholders, a size cap and a disk cache under the given folder.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private final Context context;
    private final File diskCacheDir;
    private int loadingImage;
    private int loadFailedImage;
    private int threadPoolSize = 3;
    private ExecutorService executor;
    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
    private BitmapSize maxSize;
    private boolean diskCacheEnabled = true;
    private boolean showOriginal;
    private boolean paused;
    /** The URL each view waits for, so that a recycled row shows only its latest image. */
    private final Map<View, String> pending = Collections.synchronizedMap(new WeakHashMap<View, String>());

    public BitmapUtils(Context context) {
        this(context, null);
    }

    public BitmapUtils(Context context, String diskCachePath) {
        this.context = context.getApplicationContext();
        this.diskCacheDir = TextUtils.isEmpty(diskCachePath)
                ? new File(this.context.getCacheDir(), "xBitmapCache") : new File(diskCachePath);
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    public BitmapUtils configThreadPoolSize(int size) {
        if (executor == null) {
            threadPoolSize = size;
        }
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
        return this;
    }

    public BitmapUtils configDefaultBitmapMaxSize(BitmapSize size) {
        maxSize = size;
        return this;
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configDefaultShowOriginal(boolean original) {
        showOriginal = original;
        return this;
    }

    /** Called by PauseOnScrollListener: new loads wait while the list scrolls. */
    public synchronized void setPaused(boolean pause) {
        paused = pause;
        notifyAll();
    }

    public <T extends View> void display(final T view, final String uri) {
        pending.put(view, uri);
        show(view, loadingImage == 0 ? null : BitmapFactory.decodeResource(context.getResources(), loadingImage));
        if (TextUtils.isEmpty(uri)) {
            show(view, loadFailedImage == 0 ? null : BitmapFactory.decodeResource(context.getResources(), loadFailedImage));
            return;
        }
        if (executor == null) {
            executor = Executors.newFixedThreadPool(threadPoolSize);
        }
        executor.execute(new Runnable() {
            public void run() {
                final Bitmap bitmap = load(uri);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (uri.equals(pending.get(view))) {
                            show(view, bitmap != null ? bitmap : loadFailedImage == 0 ? null
                                    : BitmapFactory.decodeResource(context.getResources(), loadFailedImage));
                        }
                    }
                });
            }
        });
    }

    /**
     * Views other than ImageView are left as they are in this stub, unlike xUtils 2, whose default
     * callback sets the bitmap as their background.
     */
    private void show(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        }
    }

    /**
     * Each load reads the disk cache or the network and decodes again, unlike xUtils 2, which also
     * keeps decoded bitmaps in a memory cache; the disk cache here also has no size limit.
     */
    private Bitmap load(String uri) {
        try {
            synchronized (this) {
                while (paused) {
                    wait();
                }
            }
            File cached = new File(diskCacheDir, Integer.toHexString(uri.hashCode()));
            byte[] data;
            if (diskCacheEnabled && cached.exists()) {
                data = java.nio.file.Files.readAllBytes(cached.toPath());
            } else {
                HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                data = HttpUtils.read(conn);
                if (diskCacheEnabled) {
                    diskCacheDir.mkdirs();
                    FileOutputStream out = new FileOutputStream(cached);
                    out.write(data);
                    out.close();
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = bitmapConfig;
            if (!showOriginal && maxSize != null && maxSize.getWidth() > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                int sample = 1;
                while (options.outWidth / (sample * 2) >= maxSize.getWidth()
                        || options.outHeight / (sample * 2) >= maxSize.getHeight()) {
                    sample *= 2;
                }
                options.inSampleSize = sample;
                options.inJustDecodeBounds = false;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            return null;
        }
    }
}
