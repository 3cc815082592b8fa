/*
 * Turns a broadcast's replies into rows showing author and date, text, an optional picture and an
 * optional play button. A tap goes through the AudioPlayer from AudioPlayer.newInstance() and the
 * MediaPlayer passed in, and toggles that clip. Each tap then calls notifyDataSetChanged, and
 * every bound button relabels itself from the player's current URL.
 */
package com.jl.songyuan.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jl.songyuan.R;
import com.jl.songyuan.model.LiveItem;
import com.jl.songyuan.utils.AudioPlayer;
import com.lidroid.xutils.BitmapUtils;

import java.io.IOException;

/**
 * The replies of a live broadcast. A voice reply has a play button; it plays through the screen's
 * MediaPlayer and the app's AudioPlayer, so one clip plays at a time.
 */
public class LiveAdapter extends ListBaseAdapter<LiveItem> {
	private final Context mContext;
	private final BitmapUtils mBitmapUtils;
	/** Put before an audio path that is not a whole URL. */
	private final String audioBase;
	private final MediaPlayer mediaPlayer;

	static class ViewHolder {
		TextView live_item_author;
		TextView live_item_content;
		ImageView live_item_image;
		TextView live_item_audio;
	}

	public LiveAdapter(Context context, BitmapUtils bitmapUtils, String audioBase, MediaPlayer mediaPlayer) {
		this.mContext = context;
		this.mBitmapUtils = bitmapUtils;
		this.audioBase = audioBase;
		this.mediaPlayer = mediaPlayer;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.live_item, parent, false);
			holder.live_item_author = (TextView) convertView.findViewById(R.id.live_item_author);
			holder.live_item_content = (TextView) convertView.findViewById(R.id.live_item_content);
			holder.live_item_image = (ImageView) convertView.findViewById(R.id.live_item_image);
			holder.live_item_audio = (TextView) convertView.findViewById(R.id.live_item_audio);
			convertView.setTag(holder);
		}
		final LiveItem item = getItem(position);
		holder.live_item_author.setText(item.getAuthor() + "  " + item.getDat());
		holder.live_item_content.setText(item.getContent());
		// The picture is hidden when the item has none, so a recycled row does not keep the
		// previous item's picture visible; it is loaded only for a non-empty URL.
		holder.live_item_image.setVisibility(TextUtils.isEmpty(item.getPic()) ? View.GONE : View.VISIBLE);
		if (!TextUtils.isEmpty(item.getPic())) {
			mBitmapUtils.display(holder.live_item_image, item.getPic());
		}
		TextView audio = holder.live_item_audio;
		audio.setVisibility(TextUtils.isEmpty(item.getAudio()) ? View.GONE : View.VISIBLE);
		// A new listener is set on every bind, so a tap acts on the item now in this row and not
		// on the one the recycled view first showed.
		audio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A path that starts with http is used as it is; any other path gets audioBase in
				// front, so clip.mp3 becomes audioBase followed by clip.mp3.
				String url = item.getAudio().startsWith("http") ? item.getAudio() : audioBase + item.getAudio();
				AudioPlayer player = AudioPlayer.newInstance();
				try {
					// Tapping the clip that is playing stops it, and any other clip replaces it.
					// An IOException from play stops the player, so the button falls back to the
					// play label.
					if (url.equals(player.getPlaying())) {
						player.stop();
					} else {
						player.play(mediaPlayer, url);
					}
				} catch (IOException e) {
					player.stop();
				}
				// Rebinds all rows so the old clip's button returns to play and this one shows
				// stop.
				notifyDataSetChanged();
			}
		});
		String playing = AudioPlayer.newInstance().getPlaying();
		// The label is stop when the playing URL ends with this item's audio path, which matches
		// both full URLs and paths with audioBase in front. A null path is replaced by a NUL
		// character because String.endsWith(null) throws NullPointerException.
		audio.setText(playing != null && playing.endsWith(item.getAudio() == null ? "\0" : item.getAudio())
				? R.string.audio_stop : R.string.audio_play);
		return convertView;
	}
}
