// Small working replacement for the news SDK's recommendation list (outside code with no served package):
// lists the items of its channel "version" from http://sdk.example/feed?version=&page=1 and opens the
// registered detail activity with the tapped item's JSON.
package com.belratix.newssdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belratix.newssdk.activity.ContentViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class NewsAFragment extends Fragment {
    public static final String ARG_VERSION = "version";
    public static final String ARG_DETAIL = "detail";
    private final List<JSONObject> items = new ArrayList<JSONObject>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(items.get(position));
            }
        });
        load(getArguments().getString(ARG_VERSION));
        return list;
    }

    private void open(JSONObject item) {
        String detail = getArguments().getString(ARG_DETAIL);
        if (detail == null) {
            return;
        }
        Intent intent = new Intent().setClassName(getActivity(), detail);
        intent.putExtra(ContentViewActivity.EXTRA_JSON, item.toString());
        startActivity(intent);
    }

    private void load(final String version) {
        new Thread(new Runnable() {
            public void run() {
                final List<JSONObject> loaded = new ArrayList<JSONObject>();
                try {
                    InputStream in = new URL("http://sdk.example/feed?version="
                            + URLEncoder.encode(version, "UTF-8") + "&page=1").openStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    JSONArray data = new JSONObject(out.toString("UTF-8")).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        loaded.add(data.getJSONObject(i));
                    }
                } catch (Exception e) {
                    android.util.Log.e("NewsAFragment", "feed " + version + " failed", e);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        items.clear();
                        items.addAll(loaded);
                        adapter.clear();
                        for (JSONObject item : loaded) {
                            adapter.add(item.optString("title"));
                        }
                    }
                });
            }
        }).start();
    }
}
