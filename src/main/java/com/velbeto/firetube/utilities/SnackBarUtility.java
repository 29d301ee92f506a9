package com.velbeto.firetube.utilities;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.velbeto.firetube.R;

/**
 * Keeps only the most recent snackbar, which is the one dismiss() acts on.
 */
public final class SnackBarUtility
{
	public static Snackbar mSnackBar;

	public static void dismiss()
	{
		if(mSnackBar != null && mSnackBar.isShown())
		{
			mSnackBar.dismiss();
		}
	}

	/*
	showConfirmation(View v, String s, Onclick l) -> shows the confirmation snack bar
	@param v View - the view the snack bar will attached to
	@param s String - the message to be shown in the snack bar
	@param l Onclick - listener to use when the button is clicked
	@return void nothing
	*/
	public static void showConfirmation(View v, String s, View.OnClickListener l)
	{
		// v must not be null here, because its context is read before any check.
		showConfirmation(v, s, v.getContext().getString(R.string.snackbar_turn_on_action_label), l, Snackbar.LENGTH_LONG);
	}

	/*
	showConfirmation(View v, String s, Onclick l, int duration) -> shows the confirmation snack bar
	@param v View - the view the snack bar will attached to
	@param s String - the message to be shown in the snack bar
	@param l Onclick - listener to use when the button is clicked
	@param duration int - the length of time to show the snack bar
	@return void nothing
	*/
	public static void showConfirmation(View v, String s, View.OnClickListener l, int duration)
	{
		if(v != null)
		{
			showConfirmation(v, s, v.getContext().getString(R.string.snackbar_turn_on_action_label), l, duration);
		}
	}

	/*
	showConfirmation(View v, String s, String a, Onclick l, int duration) -> shows the confirmation snack bar
	@param v View - the view the snack bar will attached to
	@param s String - the message to be shown in the snack bar
	@param a String - the text to use for the custom button action
	@param l Onclick - listener to use when the button is clicked
	@param duration int - the length of time to show the snack bar
	@return void nothing
	*/
	public static void showConfirmation(View v, String s, String a, View.OnClickListener l, int duration)
	{
		// Each call replaces the stored snackbar. A null or empty action label shows the message
		// with no button, and the listener is then ignored.
		if(v == null)
		{
			return;
		}

		// This line builds the snackbars
		mSnackBar = Snackbar.make(v, s, duration);

		// snackbar_text is the message view inside the snackbar layout. It is forced to white.
		TextView tv = mSnackBar.getView().findViewById(R.id.snackbar_text);
		tv.setTextColor(Color.WHITE);
		if(!TextUtils.isEmpty(a))
		{
			mSnackBar.setAction(a, l);
		}

		mSnackBar.show();
	}

	/*
	showInformation(View v, String s, int duration) -> shows the confirmation snack bar
	@param v View - the view the snack bar will attached to
	@param s String - the message to be shown in the snack bar
	@param duration int - the length of time to show the snack bar
	@return void nothing
	*/
	public static void showInformation(View v, String s, int duration)
	{
		// With no action label, no button is shown.
		showConfirmation(v, s, null, null, duration);
	}
}
