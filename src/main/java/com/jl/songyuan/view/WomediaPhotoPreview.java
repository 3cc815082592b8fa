/*
 * An ImageView scaled FIT_CENTER that shows a picture from a URL through its own BitmapUtils, with
 * default_news_item_image shown while loading and when loading fails.
 */
package com.jl.songyuan.view;

import android.content.Context;
import android.widget.ImageView;

import com.jl.songyuan.R;
import com.jl.songyuan.utils.BitmapUtilsClient;
import com.lidroid.xutils.BitmapUtils;

/** One picture, fitted to the screen, loaded from its URL. */
public class WomediaPhotoPreview extends ImageView {
	private final BitmapUtils bitmapUtils;

	public WomediaPhotoPreview(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		bitmapUtils = BitmapUtilsClient.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
	}

	public void loadImage(String url) {
		bitmapUtils.display(this, url);
	}
}
