/*
 * A non-cancelable dialog from dialog_common whose four clickable views each call one method of an
 * OnClickBottomListener. setSingle and setOnClickBottomListener return the dialog for chaining;
 * single is read once in onCreate, so it must be set before the first show, and the listener must
 * be set before any click.
 */
package com.jl.songyuan.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jl.songyuan.R;

/**
 * The consent dialog: the privacy text and the user agreement as links, and agree / decline buttons.
 * A single dialog shows only the agree button.
 */
public class CommonDialog extends Dialog {

	public interface OnClickBottomListener {
		void onPositiveClick();

		void onNegtiveClick();

		void onTextViewClick();

		void onUserAgreementViewClick();
	}

	private boolean single;
	private OnClickBottomListener listener;

	public CommonDialog(Context context) {
		super(context);
	}

	/**
	 * Hides the decline button when true; has no effect once onCreate has run.
	 */
	public CommonDialog setSingle(boolean single) {
		this.single = single;
		return this;
	}

	public CommonDialog setOnClickBottomListener(OnClickBottomListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_common);
		// Neither back nor an outside tap dismisses it, and no handler here dismisses it, so the
		// listener must call dismiss.
		setCancelable(false);
		findViewById(R.id.dialog_negtive).setVisibility(single ? View.GONE : View.VISIBLE);
		findViewById(R.id.dialog_positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPositiveClick();
			}
		});
		findViewById(R.id.dialog_negtive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onNegtiveClick();
			}
		});
		// The privacy text reports through onTextViewClick, the agreement link through
		// onUserAgreementViewClick.
		findViewById(R.id.dialog_secret).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onTextViewClick();
			}
		});
		findViewById(R.id.dialog_agreement).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onUserAgreementViewClick();
			}
		});
	}
}
