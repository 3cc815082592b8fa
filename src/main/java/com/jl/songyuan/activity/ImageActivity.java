/*
 * Shows one remote image full screen in a WomediaPhotoPreview, taking its address from the "url"
 * extra; with no address, the preview is shown empty.
 */
package com.jl.songyuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jl.songyuan.view.WomediaPhotoPreview;

/**
 * 图片预览
 */
public class ImageActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WomediaPhotoPreview preview = new WomediaPhotoPreview(this);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        if(!TextUtils.isEmpty(url)){
            preview.loadImage(url);
        }
        setContentView(preview);

    }
}
