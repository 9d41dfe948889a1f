/*
 * Wraps one AlertDialog behind a chaining builder: callers set message or view, the cancelable
 * flag and up to two buttons on Communication.Builder, then call create once. Title, icon, show
 * and dismiss then act on that built dialog, so the board sets title and icon after create and
 * before show. A static helper hides the soft keyboard on its own.
 */
package com.cydario.lecturerecordings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The app's dialog: a message or a view with up to two buttons, built like an AlertDialog.
 */
public class Communication
{
	/**
	 * Set once by Builder.create and never replaced, so every method below acts on the same
	 * dialog.
	 */
	private final AlertDialog alertDialog;

	private Communication(AlertDialog alertDialog)
	{
		this.alertDialog = alertDialog;
	}

	public static class Builder
	{
		/**
		 * Each setter returns this so calls chain; create may follow any subset of them.
		 */
		private final AlertDialog.Builder builder;

		public Builder(Context context)
		{
			builder = new AlertDialog.Builder(context);
		}

		public Builder setMessage(int messageId)
		{
			builder.setMessage(messageId);
			return this;
		}

		public Builder setMessage(CharSequence message)
		{
			builder.setMessage(message);
			return this;
		}

		public Builder setView(View view)
		{
			builder.setView(view);
			return this;
		}

		public Builder setCancelable(boolean cancelable)
		{
			builder.setCancelable(cancelable);
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener)
		{
			builder.setPositiveButton(textId, listener);
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener)
		{
			builder.setNegativeButton(textId, listener);
			return this;
		}

		public Communication create()
		{
			return new Communication(builder.create());
		}
	}

	public void setTitle(int titleId)
	{
		alertDialog.setTitle(titleId);
	}

	public void setIcon(int iconId)
	{
		alertDialog.setIcon(iconId);
	}

	public void show()
	{
		alertDialog.show();
	}

	public void dismiss()
	{
		alertDialog.dismiss();
	}

	/**
	 * Hides the soft keyboard of the activity's focused view, if there is one.
	 */
	public static void hideSoftKeyboard(Activity activity)
	{
		View view = activity.getCurrentFocus();
		// Without a focused view there is no window token to pass, so nothing is hidden.
		if (view != null)
		{
			InputMethodManager inputMethodManager =
				(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
