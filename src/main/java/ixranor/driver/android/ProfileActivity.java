package ixranor.driver.android;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ixranor.driver.android.utils.AppUtils;

/**
 * Profile screen with a form for name, email, phone prefix and phone.
 */
public class ProfileActivity extends ActionBarActivity {

	private UserProfileTask mProfileTask = null;
    /**
     * These are static fields shared by all instances. Each onCreate replaces profileActivity with
     * the newest activity.
     */
    private static ProfileActivity profileActivity;
	
	// UI references.
    private static TextView editViewProfileName;
    private static TextView editViewProfileEmail;
    private static TextView editViewProfilePhonePref;
    private static TextView editViewProfilePhone;
    private ProgressDialog progressBar;
    private String mEmail;
    private String mName;
    private String mPhonePref;
    private String mPhone;
    
	// Values for ws from server.
    int wsErrorCode = 0;
	String wsErrorDescription = "";
	
	// flags
	Boolean callLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    AppUtils.setScreenOrientation(this, Configuration.ORIENTATION_PORTRAIT);
	    profileActivity = ProfileActivity.this;

	    System.out.println("ProfileActivity.java - onCreate() 1");
	    
		
		setContentView(R.layout.activity_profile);
		
		// Set up the action bar.
		setupActionBar();

		actionAPI14();

		// The fragment is added only on first creation, so a restore does not add it a second
		// time.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
        
		// The dialog cannot be dismissed by the user. It closes only through showProgress(false),
		// from onPostExecute or onCancelled.
		progressBar = new ProgressDialog(this);
        progressBar.setCancelable(false);
        progressBar.setMessage(getResources().getString(R.string.text_profile_progress));
        
        		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.profile, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// action_settings is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
        boolean result = true;
        switch (item.getItemId()) {
	        case android.R.id.home:
	            // Respond to the action bar's Up/Home button
	            onBackPressed();
	            break;
            default:
	            result = super.onOptionsItemSelected(item);
        }
        return result;
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		    System.out.println("ProfileActivity.java - PlaceholderFragment - onCreateView() 1");
			View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
			editViewProfileName = (TextView) rootView.findViewById(R.id.profile_name);
			editViewProfileEmail = (TextView) rootView.findViewById(R.id.profile_email);
			editViewProfilePhonePref = (TextView) rootView.findViewById(R.id.profile_phone_pref);
			editViewProfilePhone = (TextView) rootView.findViewById(R.id.profile_phone);
			rootView.findViewById(R.id.profile_save).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					profileActivity.attemptProfile();
				}
			});
			return rootView;
		}
	}
	
	/**
	 * Set up the {@link android.app.ActionBar}, if the API is available.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.fondo_ts_01));
			getActionBar().setTitle("Mi Perfil");
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void actionAPI14() {
	}

	/**
	 * Validates the profile form and, if valid, starts the profile task.
	 */
	public void attemptProfile() {
		// A running task blocks new attempts. mProfileTask is cleared only in onPostExecute or
		// onCancelled.
		if (mProfileTask != null) {
			return;
		}

		// Reset errors.
		editViewProfileName.setError(null);
		editViewProfileEmail.setError(null);
		editViewProfilePhone.setError(null);
		editViewProfilePhonePref.setError(null);

		// Store values at the time of the profile attempt.
		mName = editViewProfileName.getText().toString();
		mEmail = editViewProfileEmail.getText().toString();
		mPhonePref = editViewProfilePhonePref.getText().toString();
		mPhone = editViewProfilePhone.getText().toString();
		

		boolean cancel = false;
		// Every failing field gets its error, but only the first one in form order takes focus.
		View focusView = null;

		// Check for a valid name.
		if (TextUtils.isEmpty(mName)) {
			editViewProfileName.setError(getString(R.string.error_field_required));
			focusView = editViewProfileName;
			cancel = true;
		}

		// Check for a valid email address.
		if (TextUtils.isEmpty(mEmail)) {
			editViewProfileEmail.setError(getString(R.string.error_field_required));
			if (focusView == null) focusView = editViewProfileEmail;
			cancel = true;
		} else if (!mEmail.contains("@")) {
			// Only the presence of "@" is checked, e.g. "a@" passes.
			editViewProfileEmail.setError(getString(R.string.error_invalid_email));
			if (focusView == null) focusView = editViewProfileEmail;
			cancel = true;
		}

		// Check for a valid phone
		if (TextUtils.isEmpty(mPhonePref)) {
			// The prefix field has its own message; the other empty fields share
			// error_field_required.
			editViewProfilePhonePref.setError(getString(R.string.error_phone_pref_null));
			if (focusView == null) focusView = editViewProfilePhonePref;
			cancel = true;
		}

		// Check for a valid phone
		if (TextUtils.isEmpty(mPhone)) {
			editViewProfilePhone.setError(getString(R.string.error_field_required));
			if (focusView == null) focusView = editViewProfilePhone;
			cancel = true;
		}

		
		if (cancel) {
			// There was an error; focus the first form field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner, and kick off a background task.
			showProgress(true);
			mProfileTask = new UserProfileTask();
			mProfileTask.execute((Void) null);
		}

	}

	public void postAttemptProfile(Boolean sucess) {

	}
	
	/**
	 * Shows or hides the progress dialog.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		
		System.out.println("ProfileActivity.java - showProgress() - progressBar:" + progressBar.toString());
		if (show) {
			progressBar.show();
		} else {
			// Any exception from cancel is swallowed, so hiding the dialog never interrupts the
			// completion path.
			try {
				progressBar.cancel();
			} catch (Exception wsErr) {}
		}
		
	}	
	
	/**
	 * doInBackground always returns true, so every attempt reaches postAttemptProfile with
	 * success.
	 */
	public class UserProfileTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

	        System.out.println("ProfileActivity.java - UserProfileTask - doInBackground() ini");

			boolean resul = true;
			
			return resul;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
		    System.out.println("ProfileActivity.java - UserProfileTask - onPostExecute() ini");
			// Clearing the reference lets attemptProfile start a new task.
			mProfileTask = null;
			showProgress(false);

			postAttemptProfile(success);
		}

		@Override
		protected void onCancelled() {
			mProfileTask = null;
			showProgress(false);
		}
	}


}
