// Stand-in for the support library's alert dialog and its builder (b.a_2): both wrap the
// framework AlertDialog.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class b {
	private final AlertDialog dialog;

	b(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public static class a_2 {
		private final AlertDialog.Builder builder;

		public a_2(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		public a_2(Context context, int themeRes) {
			builder = new AlertDialog.Builder(context, themeRes);
		}

		public a_2 a(CharSequence title) {
			builder.setTitle(title);
			return this;
		}

		public a_2 b(CharSequence message) {
			builder.setMessage(message);
			return this;
		}

		public a_2 b(View view) {
			builder.setView(view);
			return this;
		}

		public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(text, listener);
			return this;
		}

		// Creates the dialog, shows it and returns it.
		public b c() {
			return new b(builder.show());
		}
	}
}
