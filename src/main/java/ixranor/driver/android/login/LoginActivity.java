/*
 * Login screen that prefills user and password from Intent extras and reports the result through
 * the application's shared LoginObservable. confirmar validates the fields, stores them in DbLocal
 * and calls confirmoLogin before finishing. Any other exit reaches onDestroy without the
 * confirmation flag and is reported with canceloLogin. The activity registers itself as observer
 * in onCreate and is removed in onDestroy, and the pending action received in the Intent travels
 * unchanged into whichever notification is sent.
 */
package ixranor.driver.android.login;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

import ixranor.driver.android.DbLocal;
import ixranor.driver.android.R;
import ixranor.driver.android.TSApp;
import ixranor.driver.android.utils.AppUtils;

public class LoginActivity extends ActionBarActivity implements Observer  {


  /**
   * Intent extra keys a caller uses to pass the initial user, password, flags and pending action;
   * of the flags, only autenticar is later compared against "S".
   */
  public static final String EXTRA_LOGIN_USU = "ixranor.driver.android.plataforma.LoginActivity.LOGIN_USU";
  public static final String EXTRA_LOGIN_PASS = "ixranor.driver.android.plataforma.LoginActivity.LOGIN_PASS";
  public static final String EXTRA_LOGIN_REQUERIR = "ixranor.driver.android.plataforma.LoginActivity.LOGIN_REQUERIR";
  public static final String EXTRA_LOGIN_AUTENTICAR = "ixranor.driver.android.plataforma.LoginActivity.LOGIN_AUTENTICAR";
  public static final String EXTRA_LOGIN_ES_REINTENTO = "ixranor.driver.android.plataforma.LoginActivity.LOGIN_ES_REINTENTO";
  public static final String EXTRA_LOGIN_ACCION_PENDIENTE = "ixranor.driver.android.plataforma.LoginActivity.LOGIN_ACCION_PENDIENTE";

  private String email = "";
  private String password = "";
  private String requerir = "N";
  private String autenticar = "N";
  private String esReintento = "N";
  private String accionPendiente = "";

  LoginActivity loginActivity;
  TSApp mTSApp;

  // UI references.
  private EditText mEmailView;
  private EditText mPasswordView;
  private View mLoginStatusView;
  private TextView mLoginStatusMessageView;
  private View mLoginFormView;

  private CheckBox checkBoxShowPassword;
  /**
   * Input type from the layout, saved before the field is switched to visible text so that
   * unchecking the box can restore it.
   */
  private int inputTypePassword;

  /**
   * Set only by confirmar, just before finish, so onDestroy can tell a confirmed exit from every
   * other one.
   */
  private Boolean salirPorConfirmacion = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppUtils.setScreenOrientation(this,Configuration.ORIENTATION_PORTRAIT);
    loginActivity = this;
    mTSApp = (TSApp) getApplication();
    mTSApp.getLoginObserver().addObserver(this);
    setContentView(R.layout.activity_login);
    setupActionBar();
    this.actionAPI14();

    // Set up the login form.
    mEmailView = (EditText) findViewById(R.id.email);
    mPasswordView = (EditText) findViewById(R.id.password);
    mLoginFormView = findViewById(R.id.login_form);
    mLoginStatusView = findViewById(R.id.login_status);
    mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

    //------------------------------------------------------------------------------------------
    // show password
    inputTypePassword = mPasswordView.getInputType();
    checkBoxShowPassword = (CheckBox) findViewById(R.id.checkBoxShowPassword);
    // The box starts checked and the password starts visible, which keeps the field and the box
    // consistent until the first click.
    checkBoxShowPassword.setChecked(true);
    mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    checkBoxShowPassword.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v)
      {
        // Is the view now checked?
        final boolean checked = ((CheckBox) v).isChecked();
        if (checked) {
          // Show password
          mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else{
          mPasswordView.setInputType(inputTypePassword);
        }
      }
    });
    //------------------------------------------------------------------------------------------

    // populo los campos con los datos recibidos en el Intent
    Intent myIntent = getIntent();

    email = myIntent.getStringExtra(LoginActivity.EXTRA_LOGIN_USU);
    password = myIntent.getStringExtra(LoginActivity.EXTRA_LOGIN_PASS);
    requerir = myIntent.getStringExtra(LoginActivity.EXTRA_LOGIN_REQUERIR);
    autenticar = myIntent.getStringExtra(LoginActivity.EXTRA_LOGIN_AUTENTICAR);
    esReintento = myIntent.getStringExtra(LoginActivity.EXTRA_LOGIN_ES_REINTENTO);
    accionPendiente = myIntent.getStringExtra(LoginActivity.EXTRA_LOGIN_ACCION_PENDIENTE);
    // Stored before any confirm or cancel, so observers can read the pending action through
    // getAccionPendiente right away.
    mTSApp.getLoginObserver().setAccionPendiente(accionPendiente);

    mEmailView.setText(email);
    mPasswordView.setText(password);

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Back presses and system-initiated finishes arrive here with the flag false and count as a
    // cancelled login.
    if ( !salirPorConfirmacion )
      mTSApp.getLoginObserver().canceloLogin(accionPendiente);
    mTSApp.getLoginObserver().deleteObserver(this);

  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();

    // Clears the entered login and password stored in DbLocal, so an abandoned attempt leaves none
    // behind; the cancel notice itself comes from onDestroy.
    DbLocal dbLocal = new DbLocal();
    dbLocal.load(getApplicationContext());
    dbLocal.setLoginIngresado("");
    dbLocal.setPassIngresado("");
    dbLocal.save(this);
    finish();

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.login, menu);

    return true;
  }

  public void confirmar(View comp) {

    System.out.println("LoginActivity.java - confirmar()");

    // Reset errors.
    mEmailView.setError(null);
    mPasswordView.setError(null);

    // Store values at the time of the login attempt.
    email = mEmailView.getText().toString();
    password = mPasswordView.getText().toString();

    boolean cancel = false;
    View focusView = null;

    // Check all fields.
    if ( (TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) ||
        (!TextUtils.isEmpty(email) && TextUtils.isEmpty(password))
        ) {
      mPasswordView.setError(getString(R.string.error_login_user_and_pass));
      focusView = mPasswordView;
      cancel = true;
    }

    if (cancel) {
      // There was an error; don't attempt login and focus the first
      // form field with an error.
      focusView.requestFocus();
    } else {

      //INICIO CONFIRMACION DE USUARIO
      email = mEmailView.getText().toString();
      password = mPasswordView.getText().toString();

      DbLocal dbLocal = new DbLocal();
      dbLocal.load(getApplicationContext());
      dbLocal.setLoginIngresado(email);
      dbLocal.setPassIngresado(password);

      boolean autentico = false;
      // When the Intent's autenticar is "S", autentico becomes true and the values are also saved
      // as the last login; otherwise only the entered values are kept.
      if ( autenticar.compareTo("S") == 0 ) {
        //TODO Validar nombre usuario y password
        autentico = true;
        if ( autentico ) {
          dbLocal.setLoginUltimo(email);
          dbLocal.setPassUltimo(password);
        }
      }

      // DbLocal is saved before observers are notified, so anything reading it during the
      // notification sees the new values.
      dbLocal.save(getApplicationContext());
      this.mTSApp.getLoginObserver().confirmoLogin(email, password, autentico, accionPendiente);

      // Must come before finish so that onDestroy skips the cancel notice.
      this.salirPorConfirmacion = true;

      finish();
    }
  }

  /**
   * Updates both the stored field and the view, so onCreate must have run first.
   */
  public void setUsuario(String user) {
    email = user;
    mEmailView.setText(email);
  }

  public void setContrasenia(String pass) {
    password = pass;
    mPasswordView.setText(password);
  }


  @Override
  public void update(Observable observable, Object data) {
  }

  /**
   * Below Honeycomb nothing is configured; otherwise up navigation, a background and a title are
   * set.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void setupActionBar() {
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      getActionBar().setDisplayHomeAsUpEnabled(true);
      getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.fondo_ts_01));
      getActionBar().setTitle("IxraNor");
    }
  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  private void actionAPI14(){
    getActionBar().setIcon(R.drawable.actionbar_logo1);
    getActionBar().setTitle("");
  }

}
