/*
 * Builds an AlertDialog with up to three buttons around an HTML message whose phone numbers, web
 * links and email addresses become clickable, and reports button presses to a DialogCallback as an
 * index. create configures the builder and counts the buttons given, show displays it, and onClick
 * turns the platform button constant into that index. The instance is its own click listener, and
 * its getters and setters hold extra values the caller attaches for the callback to read.
 */
package com.dalverix.freedomdeals.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.ui.callbacks.DialogCallback;
import com.dalverix.freedomdeals.utils.CommonUtils;

public final class ConfirmDialog implements DialogInterface.OnClickListener {

	private String title;
	private int buttonCount;
	private DataBag data;
	private int requestType;
	private int responseCode;
	private Exception error;
	public int resultCode;

	public AlertDialog.Builder builder;
	DialogCallback callback;

	private ConfirmDialog() {
	}

	/**
	 * A null caption leaves that button out; the number of non-null captions sets the positive
	 * button's index.
	 */
	public static ConfirmDialog create(Context context, String title, String message, DialogCallback callback,
			String nobuttonCaption, String notsurebuttonCaption, String yesbuttonCaption) {
		// Html.fromHtml turns the markup into styled text before Linkify adds link spans on top of
		// it.
		SpannableString ss = new SpannableString(Html.fromHtml(message));
		Linkify.addLinks(ss, Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

		ConfirmDialog dialog = new ConfirmDialog();
		dialog.title = title;
		dialog.callback = callback;

		dialog.builder = new AlertDialog.Builder(context).setTitle(title).setMessage(ss).setCancelable(false);

		if (nobuttonCaption != null) {
			dialog.builder.setNegativeButton(nobuttonCaption, dialog);
			dialog.buttonCount++;
		}

		if (notsurebuttonCaption != null) {
			dialog.builder.setNeutralButton(notsurebuttonCaption, dialog);
			dialog.buttonCount++;
		}

		if (yesbuttonCaption != null) {
			dialog.builder.setPositiveButton(yesbuttonCaption, dialog);
			dialog.buttonCount++;
		}

		CommonUtils.attachKeyListener(dialog.builder);

		return dialog;
	}

	public static ConfirmDialog create(Context context, String title, String message, DialogCallback callback,
			String nobuttonCaption, String yesbuttonCaption) {
		return ConfirmDialog.create(context, title, message, callback, nobuttonCaption, null, yesbuttonCaption);
	}

	/**
	 * The single caption becomes the negative button, so pressing it reports index 0.
	 */
	public static ConfirmDialog create(Context context, String title, String message, DialogCallback callback,
			String okbuttonCaption) {
		return ConfirmDialog.create(context, title, message, callback, okbuttonCaption, null);
	}

	public void show() {
		try {
			AlertDialog dialog = builder.show();

			// The message view exists only once the dialog is shown, so the links are made
			// clickable after builder.show.
			TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
			messageView.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
			// A failure to show is reported with a toast through AccessActivity.instance instead
			// of being thrown.
			Toast.makeText(AccessActivity.instance,
					"An error has occurred. Please try again. If this error persists,  please contact support.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * E.g. with all three buttons the indexes are 0, 1 and 2; with only no and yes, yes reports 1;
	 * any choice other than neutral or positive reports 0.
	 */
	public void onClick(DialogInterface dialogInterface, int choice) {
		if (callback != null) {
			switch (choice) {
			// Neutral
			case DialogInterface.BUTTON_NEUTRAL:
				callback.onDialogButton(this, 1);
				break;

			// Positive
			case DialogInterface.BUTTON_POSITIVE:
				callback.onDialogButton(this, buttonCount - 1);
				break;

			// Negative
			default:
				callback.onDialogButton(this, 0);
				break;
			}
		}
	}

	/**
	 * data, requestType, responseCode and error are never read inside this class; they travel with
	 * the dialog to the callback.
	 */
	public DataBag getData() {
		return data;
	}

	public void setData(DataBag data) {
		this.data = data;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public Exception getError() {
		return error;
	}

	public void setError(Exception error) {
		this.error = error;
	}
}
