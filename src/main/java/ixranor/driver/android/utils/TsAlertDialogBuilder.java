/*
 * AlertDialog.Builder that shows the custom_dialog_simple layout and writes the title and message
 * into that layout's text views instead of the standard ones. show makes the dialog
 * non-cancelable, restyles its negative and positive buttons and keeps the dialog so that dismiss
 * and isShowing act on it.
 */
package ixranor.driver.android.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixranor.driver.android.R;

public class TsAlertDialogBuilder extends AlertDialog.Builder{
	
	private View view;
	
	private AlertDialog alertDialog;
	
	public TsAlertDialogBuilder(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout root must be a LinearLayout or the cast throws. This view is the target of
		// every title and message setter.
		view = (LinearLayout) inflater.inflate(R.layout.custom_dialog_simple, null, false);
		setView(view);
	}
	
	@Override
	public AlertDialog.Builder setMessage(CharSequence message) {
		TextView txtMessage = (TextView) view.findViewById(R.id.textViewMessage);
		txtMessage.setText(message);
		return this;
	}
	
	public AlertDialog.Builder setMessage(int resId){
		// Resolves the resource first so the text lands in the custom view, not in the builder's
		// own message.
		return setMessage(view.getResources().getString(resId));
	}
	
	public AlertDialog.Builder setTitle(CharSequence title) {
		TextView txtTitle = (TextView) view.findViewById(R.id.textViewTitle);
		txtTitle.setText(title);
		return this;
	}
	
	public AlertDialog.Builder setTitle(int resId){
		return setTitle(view.getResources().getString(resId));
	}
	
	@SuppressLint("NewApi")
	public AlertDialog show(){		
		// Buttons exist only once the dialog is shown, so styling has to follow super.show.
		AlertDialog dialog = super.show();
		dialog.setCancelable(false);
		
		Button nb = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		System.out.println("TsAlertDialog.java - show() negativeButton != null : " + (nb != null) );
		if (nb!=null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				// setBackground needs API 16, and older versions use setBackgroundDrawable. In
				// both branches the button_red drawable, set last, is the one that remains.
				nb.setBackground(view.getResources().getDrawable(R.color.dark_red));
				nb.setBackground(view.getResources().getDrawable(
						R.drawable.button_red));
			}
			else{
				nb.setBackgroundDrawable(view.getResources().getDrawable(R.color.dark_red));
				nb.setBackgroundDrawable(view.getResources().getDrawable(
						R.drawable.button_red));				
			}
			// The text appearance goes first so that the explicit gray color set after it is the
			// one that shows.
			nb.setTextAppearance(view.getContext(),
					android.R.style.TextAppearance_Large);
			nb.setTextColor(view
					.getResources().getColor(R.color.gray025));
			nb.setTypeface(null, Typeface.BOLD);
		}

		Button pb = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if (pb!=null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				pb.setBackground(view.getResources().getDrawable(
						R.drawable.button_green));
			else
				pb.setBackgroundDrawable(view.getResources().getDrawable(
						R.drawable.button_green));
			pb.setTextAppearance(view.getContext(),
					android.R.style.TextAppearance_Large_Inverse);
			pb.setTextColor(view
					.getResources().getColor(R.color.gray025));
			pb.setTypeface(null, Typeface.BOLD);
		}		
		
		// Each show builds a new dialog and replaces this reference, so dismiss reaches only the
		// latest one.
		alertDialog = dialog;
		return dialog;
	}
	
	public void dismiss(){
		if (alertDialog!=null)
			alertDialog.dismiss();
	}
	
	public boolean isShowing(){
		return (alertDialog != null) ? alertDialog.isShowing() : false ;
	}

}
