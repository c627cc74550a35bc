// Stand-in for the material dialog: a framework AlertDialog with a title, a message and an
// "Accept" button that runs the listener given to a() and closes the dialog.
package com.gc.materialdesign.b;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class a_2 extends AlertDialog {
	private View.OnClickListener acceptListener;

	public a_2(Context context, String title, String message) {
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

	public void a(View.OnClickListener listener) {
		acceptListener = listener;
	}
}
