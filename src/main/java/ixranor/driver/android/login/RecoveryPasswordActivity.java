/*
 * Activity on the support ActionBarActivity base with no added behavior.
 */
package ixranor.driver.android.login;

import android.support.v7.app.ActionBarActivity;

public class RecoveryPasswordActivity extends ActionBarActivity{}
