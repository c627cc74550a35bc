// Stand-in for the material dialog: a framework AlertDialog with a title, a message and an
// "Accept" button that runs the listener given to setOnAcceptButtonClickListener and closes the
// dialog.
package com.gc.materialdesign.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class Dialog extends AlertDialog {
	private View.OnClickListener acceptListener;

	public Dialog(Context context, String title, String message) {
		super(context);
		setTitle(title);
		setMessage(message);
		setButton(BUTTON_POSITIVE, "Accept", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (acceptListener != null) {
					acceptListener.onClick(getButton(BUTTON_POSITIVE));
				}
			}
		});
	}

	public void setOnAcceptButtonClickListener(View.OnClickListener listener) {
		acceptListener = listener;
	}
}
