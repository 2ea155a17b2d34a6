/*
 * Same custom-layout dialog builder as TsAlertDialogBuilder, but the view and dialog fields are
 * public and show reuses one dialog. The first show builds and shows it through the builder. Later
 * calls only show it again if it is hidden, then reapply non-cancelable mode and the button
 * styling.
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

public class TsAlertDialogBuilder2 extends AlertDialog.Builder{
	
	/**
	 * Shared by the builder and the dialog, so setTitle and setMessage called after the first show
	 * change the text of the dialog already built.
	 */
	public View view;
	
	public AlertDialog alertDialog;
	
	public TsAlertDialogBuilder2(Context context) {
		super(context);
		System.out.println("TsAlertDialogBuilder2.java - TsAlertDialogBuilder2()");
		LayoutInflater inflater = LayoutInflater.from(context);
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
       // For example, show, dismiss, show brings back the same AlertDialog. Builder settings other
       // than title and message that are made after the first show do not reach it.
       if (alertDialog == null) {
    	   alertDialog = super.show();
        } else {
           if(!alertDialog.isShowing()){
        	   alertDialog.show();
          }
       }              
		alertDialog.setCancelable(false);
		alertDialog.setView(view);
		// Buttons are restyled on every call, whether the dialog is new or reused; they exist only
		// once it has been shown.
		Button nb = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		System.out.println("TsAlertDialogBuilder2.java - show() negativeButton != null : " + (nb != null) );
		if (nb!=null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				// The button_red drawable, set last, is the background that remains on either API
				// branch.
				nb.setBackground(view.getResources().getDrawable(R.color.dark_red));
				nb.setBackground(view.getResources().getDrawable(
						R.drawable.button_red));
			}
			else{
				nb.setBackgroundDrawable(view.getResources().getDrawable(R.color.dark_red));
				nb.setBackgroundDrawable(view.getResources().getDrawable(
						R.drawable.button_red));				
			}
			// Appearance is set before color, so the explicit gray color is what shows.
			nb.setTextAppearance(view.getContext(),
					android.R.style.TextAppearance_Large);
			nb.setTextColor(view
					.getResources().getColor(R.color.gray025));
			nb.setTypeface(null, Typeface.BOLD);
		}

		Button pb = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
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
		
		return alertDialog;
	}
	
	public void dismiss(){
		// No-op before the first show. The dialog is kept afterwards, so a later show can bring it
		// back.
		if (alertDialog!=null)
			alertDialog.dismiss();
	}
	
	public boolean isShowing(){
		return (alertDialog != null) ? alertDialog.isShowing() : false ;
	}

}
