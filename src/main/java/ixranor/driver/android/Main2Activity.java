/*
 * Hosts the driver's main screen: a login form, a status screen and a navigation drawer, and
 * starts and binds the TaxiMovilAndroid service once a driver is known. onCreate loads the last
 * saved credentials from DbLocal, shows LoginFragment and launches SplashActivity. When the splash
 * observer fires, update calls onSplashEnd, which either starts straight away with the saved login
 * or leaves the form up. Both the auto-start and onLoginConfirm end in iniciar, which swaps in
 * Estado3Fragment and binds the service; the service then receives the credentials. The static
 * main2Activity reference lets the nested static fragments write their views into this activity's
 * fields, so it must be set before any fragment view is created.
 */
package ixranor.driver.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

import ixranor.driver.android.utils.SplashActivity;
import ixranor.driver.android.utils.TsAlertDialogBuilder;

public class Main2Activity extends ActionBarActivity implements
		MyNavigationDrawerFragment.NavigationDrawerCallbacks, Observer {

	/**
	 * Set in onCreate before any fragment is created; LoginFragment, EstadoFragmentOld and the
	 * dialog callbacks reach the activity only through this reference.
	 */
	static Main2Activity main2Activity;
	
	private MyNavigationDrawerFragment mMyNavigationDrawerFragment;
	private CharSequence mTitle;

	
	private static FragmentManager gFragmentManager;
	
	public static boolean isFinalizoSplashActivity = false;
	/**
	 * Holds "LoginFragment" or "EstadoFragment" and decides which drawer items
	 * habilitarDeshabilitarOpcionesMenu enables; any other value leaves the drawer unchanged.
	 */
	static String fragmentVisible = "";
	
    TSApp mTSApp;

	public static boolean isUsuConectado = false;

	public static String pendienteLllamar = "";

    
	public static boolean isTengoUsuPass = false;	
	
	static View viewEstado;
	FrameLayout frameLayoutEstado;
	FrameLayout frameLayoutViaje;
	FrameLayout frameLayoutMapa;
	FrameLayout frameLayoutMas;	

	
	// For login UI
	
	 private View mLoginFormView;
	  private View mLoginStatusView;
	  private TextView mLoginStatusMessageView;
	  
	  //Views
	  EditText mPasswordView;
	  private EditText mEmailView;
	  private Button signInButton;
	  private CheckBox checkBoxShowPassword;
	  int inputTypePassword;

	
	private TextView tvFragmentBaseMyNavigationDrawerUsuNom;
	 
	private String email = "";
	private String password = "";
	private String requerir = "N";
	private String autenticar = "N";
	private String esReintento = "N";
	private String accionPendiente = "";
	
	/**
	 * Credentials handed to the service in onServiceConnected; they are filled either from the
	 * form or from the last saved pair.
	 */
	public String sLoginIngresado = "";
	public String sPassIngresado = "";
	
	/**
	 * Last credentials, loaded from DbLocal in onCreate. A non-empty login makes onSplashEnd start
	 * the service without showing the form.
	 */
	public String sLoginUltimo = "";
	public String sPassUltimo = "";

	
	/**
	 * When false, onStop stops and unbinds the service and onDestroy also kills the process; it is
	 * set to true in onCreate.
	 */
	public Boolean permanecerEnApp = true;

	
	
	public boolean iniciado = false;
	
	private String activityLlamada = "";
	
	
	ConexionCPD conexionCPD;

	
	LinearLayout tab0;
	LinearLayout tab1;	
	LinearLayout tab2;
	LinearLayout tab3;

	

	ToggleButton toggleButtonTabEstado;
	ToggleButton toggleButtonTabViaje;	
	ToggleButton toggleButtonTabMapa;
	ToggleButton toggleButtonTabMas;
	

	/**
	 * One of "large", "normal", "small" or "otro". The map button uses it to pick zoom 16 for
	 * small and normal screens, or 17 for the rest.
	 */
	String categoriaTamanio = "otro";
	
	  ToggleButton toggleButtonBase;
      
	  TaxiMovilAndroid taxiMovilAndroid;
	  
	  ImageView ivMapaGlobal;
	  
	  private static final String LOG_TAG = "Main2Activity.java";
	  

	  
	    /**
	     * Built in iniciar and shown by the base toggle when there is no GPS fix, so that toggle
	     * relies on iniciar having run first.
	     */
	    AlertDialog alertDialogNotificarGpsParaIngABase;
	    
	    
	    
	    Estado3Fragment estadoFragment;
	    LoginFragment loginFragment;
	 

		private ServiceConnection mConnection;
	    
	    
	    /**
	     * True only after onServiceConnected has run; it guards every unbindService call so the
	     * same connection is never unbound twice.
	     */
	    boolean mBound = false;
	   
		protected PowerManager.WakeLock mWakeLock;
		
		public boolean isInicioSplashActivity = false;
		public boolean isPendienteProcesarFinDeSplashActivity = false;
	    public boolean isVisibleDialogo = false;
	  
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters here: observers are registered first so that the splash end
		// notification is not missed, and the drawer is set up before its view is queried for the
		// user-name label.
		super.onCreate(savedInstanceState);
		System.out.println(LOG_TAG + " - onCreate().");
        mTSApp = (TSApp) getApplication();
        mTSApp.getLoginObserver().addObserver(this);
        mTSApp.getSplashObserver().addObserver(this);
       
		main2Activity = this;
		permanecerEnApp=true;

		// Whatever code reads MyGlobal.context gets this activity.
		MyGlobal.context = this;
		
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide(); 

		setContentView(R.layout.activity_main2);
		  mMyNavigationDrawerFragment = (MyNavigationDrawerFragment)
                  getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
          mTitle = getTitle();

          // Set up the drawer.
          mMyNavigationDrawerFragment.setUp(
                  R.id.navigation_drawer,
                  (DrawerLayout) findViewById(R.id.drawer_layout));
          
          tvFragmentBaseMyNavigationDrawerUsuNom = (TextView)  mMyNavigationDrawerFragment.getView().findViewById(R.id.fragment_base_my_navigation_drawer_usunom);
          mMyNavigationDrawerFragment.close();
          
		// Loads the persisted credentials once; onSplashEnd later uses sLoginUltimo to choose
		// between auto-start and the login form.
		DbLocal dbLocal = new DbLocal();
        dbLocal.load(getApplicationContext());
        sLoginUltimo = dbLocal.getLoginUltimo();
        sPassUltimo = dbLocal.getPassUltimo();	
        
       
        showUsuConectado(dbLocal.getLoginUltimo(), dbLocal.getPassUltimo());     

       
        lockScreenRotation();
        
        
		// Forzar no poner en standby la pantalla
		Configuracion configuracion = new Configuracion(this);
		configuracion.almacenamientoToConfiguracion();
		if (configuracion.isPantallaSiempreActiva() == true){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// One LoginFragment instance is kept for the activity's lifetime and reused by
		// cambiarDeConductor and onSplashEnd.
		loginFragment = new LoginFragment();
        estadoFragment = Estado3Fragment.newInstance(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, loginFragment)
                .commit();
        fragmentVisible = "LoginFragment";

		// PlaceholderFragment reads this flag to paint its background white; it is only reset
		// here.
		isFinalizoSplashActivity = false;

		// The splash screen runs on top; its end is reported back through the splash observer, not
		// through an activity result.
		Intent intent = new Intent(this, SplashActivity.class);
		startActivity(intent);
        
        habilitarDeshabilitarOpcionesMenu();        
	}

	
	   @Override
	    public View onCreateView(String name, Context context, AttributeSet attrs) {
	        return super.onCreateView(name, context, attrs);
	    }
	   
	   /**
	    * Neither calls super nor writes to outState, so nothing from this activity or its
	    * fragments goes into the saved state bundle.
	    */
	   @Override
		protected void onSaveInstanceState(Bundle outState) {
		}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		System.out.println(LOG_TAG + " - onStart() - 1");	
		System.out.println(LOG_TAG + " - onStart() - 2");			
	}
	
	 @Override
	    protected void onResume() {
		 	super.onResume();
		 	System.out.println(LOG_TAG + " - onResume()");
	 }	
	
	
    /**
     * Positions match the drawer indices used in habilitarDeshabilitarOpcionesMenu: 1 switches
     * driver, 2 opens settings and 3 goes to the home screen. -1 means no selection and does
     * nothing.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
    	if (position == -1){
    		// Nothing selected.
    	} else if (position == 0){
    		profile();
    	} else	if (position == 1){
    		cambiarDeConductor();
    	} else	if (position == 2){
    		configurar();
    	} else	if (position == 3){
    		salir();
    	}
    }


	/**
	 * Called from PlaceholderFragment.onAttach with its section number; numbers outside 1 to 3
	 * leave mTitle as it was.
	 */
	public void onSectionAttached(int number) {
		switch (number) {
		case 1:
			mTitle = getString(R.string.title_section1);
			break;
		case 2:
			mTitle = getString(R.string.title_section2);
			break;
		case 3:
			mTitle = getString(R.string.title_section3);
			break;
		}
	}

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.show();
	}

	/**
	 * With the drawer closed, the activity's own menu is inflated and true is returned so it is
	 * shown; with it open, the superclass decides.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    
		boolean isShow = false;
		
		if (!mMyNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main2, menu);
			isShow = true;
		} else{
			isShow = super.onCreateOptionsMenu(menu);
		}
	    
		return isShow;
		
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			// The section number travels in the arguments bundle so that the fragment still has it
			// when the system recreates it with the empty constructor.
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

 		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		        View rootView = inflater.inflate(R.layout.fragment_main2, container, false);
		          
		        TextView textView = (TextView) rootView.findViewById(R.id.section_label);
		          
		  		textView.setText(Integer.toString(getArguments().getInt(ARG_SECTION_NUMBER))); 
		          
		          if (isFinalizoSplashActivity == true){
					  rootView.setBackgroundColor(Color.WHITE);	
				  }

		        	return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			// The hosting activity is assumed to be Main2Activity; any other host throws
			// ClassCastException here.
			super.onAttach(activity);
			((Main2Activity) activity).onSectionAttached(getArguments().getInt(
					ARG_SECTION_NUMBER));
		}
	}
	
	
	
	@Override
	protected void onStop() {
		super.onStop();	
		System.out.println(LOG_TAG + " - onStop() - 1");	
		
		// Only when the app is not meant to stay alive does leaving the screen end the service;
		// otherwise the service keeps running in the background.
		if (permanecerEnApp == false){ 
			System.out.println(LOG_TAG + " - onStop() - antes de stopService()");
			stopService(new Intent(this, TaxiMovilAndroid.class));
			System.out.println(LOG_TAG + " - onStop() - luego de stopService()");	
	        if (mBound) {
				System.out.println(LOG_TAG + " - onStop() - unbindService");
	            unbindService(mConnection);
	            mBound = false;
	        }		
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println(LOG_TAG + " - onDestroy() - 1");
		// Unregisters from both observables so the application object no longer holds a reference
		// to this destroyed activity.
		mTSApp.getLoginObserver().deleteObserver(this);
		mTSApp.getSplashObserver().deleteObserver(this);
		
		System.out.println(LOG_TAG + " - onDestroy() - antes de stopService()");
		// Stops the service, unbinds it, then tells the held service object to stop its work, in
		// that order; the reference is cleared so nothing calls into it afterwards.
		stopService(new Intent(this, TaxiMovilAndroid.class));
		System.out.println(LOG_TAG + " - onDestroy() - luego de stopService()");	
        if (mBound) {
			System.out.println(LOG_TAG + " - onDestroy() - unbindService");
            unbindService(mConnection);
            mBound = false;
        }
		if (taxiMovilAndroid != null){
			taxiMovilAndroid.detener(); 
			System.out.println(LOG_TAG + " - onDestroy() - 2");	
			taxiMovilAndroid = null; 
			System.out.println(LOG_TAG + " - onDestroy() - 3");				
		}
		
		System.out.println(LOG_TAG + " - onDestroy() - 4");	
			
		 // Killing the process is the last step, taken only after the service has been stopped and
		 // unbound.
		 if (permanecerEnApp == false){ 
			System.out.println(LOG_TAG + " - onDestroy() - killProcess");
			android.os.Process.killProcess(android.os.Process.myPid());
		 }
		 
		System.out.println(LOG_TAG + " - onDestroy() - 99");			 

		}

	@Override
	public void onBackPressed() {
		System.out.println(LOG_TAG + " - onBackPressed() - 1");
		// Sends the whole task to the background instead of finishing, so the activity and its
		// bound service survive the Back key.
		moveTaskToBack(true);
	}

	
	void doBindService() {
		System.out.println("Principalactivity.java - onBindService()");	
		// BIND_AUTO_CREATE creates the service if needed; the result arrives later in
		// mConnection.onServiceConnected, not here.
		bindService(new Intent(this, TaxiMovilAndroid.class), mConnection, Context.BIND_AUTO_CREATE);
	}	
	
	
	/**
	 * First paints every tab gray20, then repaints only the current tab gray025, so exactly one
	 * tab looks selected.
	 */
	public static void setTabColor(TabHost tabhost) {
		for(int i = 0; i < tabhost.getTabWidget().getChildCount(); i++)
		{tabhost.getTabWidget().getChildAt(i).setBackgroundColor(tabhost.getContext().getResources().getColor(R.color.gray20));} //gray20 unselected	
		tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundColor(tabhost.getContext().getResources().getColor(R.color.gray025)); // selected
	}
	

	/**
	 * The first checked button in the order Estado, Viaje, Mapa, Mas wins. Its panel is shown, the
	 * other three are hidden, and its own button is disabled so a second tap cannot uncheck it. If
	 * none is checked, nothing changes.
	 */
	public void setTabs(){  
		
		 if (toggleButtonTabEstado.isChecked()){
			 tab0.setVisibility(View.VISIBLE); tab1.setVisibility(View.GONE); tab2.setVisibility(View.GONE); tab3.setVisibility(View.GONE);
			 toggleButtonTabEstado.setEnabled(false); toggleButtonTabViaje.setEnabled(true); toggleButtonTabMapa.setEnabled(true); toggleButtonTabMas.setEnabled(true);  
		 } else if (toggleButtonTabViaje.isChecked()){
			 tab0.setVisibility(View.GONE); tab1.setVisibility(View.VISIBLE); tab2.setVisibility(View.GONE); tab3.setVisibility(View.GONE);
			 toggleButtonTabEstado.setEnabled(true); toggleButtonTabViaje.setEnabled(false); toggleButtonTabMapa.setEnabled(true); toggleButtonTabMas.setEnabled(true);
		 } else if (toggleButtonTabMapa.isChecked()){
			 tab0.setVisibility(View.GONE); tab1.setVisibility(View.GONE); tab2.setVisibility(View.VISIBLE); tab3.setVisibility(View.GONE);
			 toggleButtonTabEstado.setEnabled(true); toggleButtonTabViaje.setEnabled(true); toggleButtonTabMapa.setEnabled(false); toggleButtonTabMas.setEnabled(true);
		 } else if (toggleButtonTabMas.isChecked()){
			 tab0.setVisibility(View.GONE); tab1.setVisibility(View.GONE); tab2.setVisibility(View.GONE); tab3.setVisibility(View.VISIBLE);
			 toggleButtonTabEstado.setEnabled(true); toggleButtonTabViaje.setEnabled(true); toggleButtonTabMapa.setEnabled(true); toggleButtonTabMas.setEnabled(false); 
		 }
	}
	
	/**
	 * Checks exactly one toggle button and then lets setTabs apply the visibility. For example,
	 * selectTab(2) checks only Mapa, so tab2 is shown and the Mapa button is disabled. Values
	 * other than 0 to 3 leave the checks unchanged.
	 */
	public void selectTab(int tab){
		 if (tab == 0){
			 toggleButtonTabEstado.setChecked(true); toggleButtonTabViaje.setChecked(false); toggleButtonTabMapa.setChecked(false); toggleButtonTabMas.setChecked(false);
		 } else if (tab == 1){
			 toggleButtonTabEstado.setChecked(false); toggleButtonTabViaje.setChecked(true); toggleButtonTabMapa.setChecked(false); toggleButtonTabMas.setChecked(false);
		 } else if (tab == 2){
			 toggleButtonTabEstado.setChecked(false); toggleButtonTabViaje.setChecked(false); toggleButtonTabMapa.setChecked(true); toggleButtonTabMas.setChecked(false);
		 } else if (tab == 3){
			 toggleButtonTabEstado.setChecked(false); toggleButtonTabViaje.setChecked(false); toggleButtonTabMapa.setChecked(false); toggleButtonTabMas.setChecked(true);
		 }
		 setTabs();
	}
	
	/**
	 * Falls back to the Viaje tab when the Estado button is hidden.
	 */
	public void selectFirstTab(){
		if (toggleButtonTabEstado.getVisibility() == View.VISIBLE){
			selectTab(0);
		} else {
			selectTab(1);
		}
	}
	
	public void calcularCategoriaTamanio(){
		//Large screen
		categoriaTamanio = "otro";
		// screenLayout packs several fields, so the size bits are masked out first. A large screen
		// gives "large"; xlarge and undefined sizes match none of the branches and stay "otro".
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			categoriaTamanio = "large";
		}
		//Normal screen
		else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			categoriaTamanio = "normal";
		}
		//Small screen
		else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			categoriaTamanio = "small";
		}
		System.out.println("Main2Activity.java - calcularCategoriaTamanio() - categoriaTamanio: " + categoriaTamanio);
	}	
	
    /**
     * Makes the Estado tab both usable and visible; EstadoFragmentOld calls it before choosing the
     * first tab, so selectTab(0) is taken there.
     */
    public void habilitarTabEstado(){
   	 toggleButtonTabEstado.setEnabled(true); 
   	 toggleButtonTabEstado.setVisibility(View.VISIBLE); 
    }	
	
	
	 
    /**
     * Pins the activity to its current orientation; any other orientation value leaves the
     * requested orientation unchanged.
     */
    private void lockScreenRotation(){
    // Stop the screen orientation changing
    switch (this.getResources().getConfiguration().orientation)
    {
    case Configuration.ORIENTATION_PORTRAIT:
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    break;
    case Configuration.ORIENTATION_LANDSCAPE:
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    break;
    }
    }
    
    
	 /**
	  * A rejected login goes through the same reset as a manual driver change, which clears the
	  * saved credentials and shows the form.
	  */
	 public void procesarLoginRechazado(){
		System.out.println("Main2Activity.java - procesarLoginRechazado()");
		 cambiarDeConductor();
		 
	 }    
		
		
	@Override
	public void update(Observable observable, Object data) {
		System.out.println("Main2Activity.java - update() - " + observable.getClass().getCanonicalName());
		 // Only the splash observable triggers work; notifications from the login observable are
		 // just logged.
		 if (observable == mTSApp.getSplashObserver()) {
	    	 onSplashEnd();
		 }
	}	
	
	

	
	public void profile() {
		System.out.println("Main2Activity.java - profile() - sLoginUltimo: " + sLoginUltimo);		
		Intent intent = new Intent(this, ProfileActivity.class);
		startActivity(intent);
	}
	
	
	public void cambiarDeConductor() {
		System.out.println("Main2Activity.java - cambiarDeConductor()");
		// The current service work is stopped and dropped before the credentials are wiped, so it
		// cannot go on under the previous driver.
		if (taxiMovilAndroid != null){ taxiMovilAndroid.detener(); taxiMovilAndroid = null; }
		sLoginIngresado = "";
		sPassIngresado = "";
		sLoginUltimo = "";
		sPassUltimo = "";
		// Clears the persisted credentials too; otherwise the next splash end would log the
		// previous driver back in.
		DbLocal dbLocal = new DbLocal();
        dbLocal.load(getApplicationContext());
        dbLocal.setLoginIngresado("");
        dbLocal.setPassIngresado("");
        dbLocal.setLoginUltimo("");
        dbLocal.setPassUltimo("");
        dbLocal.save(this);
        
		// mEmailView and mPasswordView are set only by LoginFragment.onCreateView, so this relies
		// on that form having been created once.
		mEmailView.setText("");
		mPasswordView.setText("");		
		
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, loginFragment)
                .commit();
        fragmentVisible = "LoginFragment";
        
        showUsuConectado("", "");

        habilitarDeshabilitarOpcionesMenu();      
        restoreActionBar();
	}
	

	public void configurar() {
		System.out.println("Main2Activity.java - configurar()");
		
            // Settings open only after the driver confirms; the negative button just dismisses the
            // dialog.
            TsAlertDialogBuilder alert = new TsAlertDialogBuilder(this);
            alert.setTitle(Main2Activity.main2Activity.getTitle());
            alert.setMessage(R.string.text_msg_confirma_ir_a_config);
    		 alert.setPositiveButton(R.string.text_button_config, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
            	  		Intent intent = new Intent(Main2Activity.main2Activity, SettingsActivity.class);
  						startActivity(intent);  
              }
            });
    		alert.setNegativeButton(R.string.text_button_cancel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
              // Canceled.
              }
            });
    		
            alert.show();
	}
	
	/**
	 * Drawer index 1 (change driver) is enabled only on the status screen, and index 2 (settings)
	 * only on the login form; index 3 (exit) stays enabled on both.
	 */
	private void habilitarDeshabilitarOpcionesMenu() {
		System.out.println("Main2Activity.java - habilitarDeshabilitarOpcionesMenu() - fragmentVisible: " + fragmentVisible);
		if (fragmentVisible.compareTo("LoginFragment") == 0){
			mMyNavigationDrawerFragment.setEnabled(1, false);
			mMyNavigationDrawerFragment.setEnabled(2, true);
			mMyNavigationDrawerFragment.setEnabled(3, true);
		} else if (fragmentVisible.compareTo("EstadoFragment") == 0){
			mMyNavigationDrawerFragment.setEnabled(1, true);
			mMyNavigationDrawerFragment.setEnabled(2, false);
			mMyNavigationDrawerFragment.setEnabled(3, true);
		}
			
	}	

	/**
	 * Only the user name is shown in the drawer; the pass argument is not used.
	 */
	public void showUsuConectado(String usu, String pass) {		
		mMyNavigationDrawerFragment.setUsuarioConectado(usu);
	}
	
	private void salir() {
	    // Starting the home screen moves the user out of the app without finishing this activity
	    // or stopping the service.
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_HOME);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	}
	
	
	
	
	/**
	 * Runs once the splash ends. The shared FragmentManager is stored for code that needs it
	 * outside this instance.
	 */
	private void onSplashEnd() {
		System.out.println("Main2Activity.java - onSplashEnd()");
		restoreActionBar();
		gFragmentManager = getSupportFragmentManager();
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.fondo_ts_01));	
	
        
        FragmentManager fragmentManager = getSupportFragmentManager();
		// A saved login means auto-start: the saved pair becomes the entered pair and iniciar
		// binds the service with it.
		if (sLoginUltimo.compareTo("") != 0){
			sLoginIngresado = sLoginUltimo;
			sPassIngresado = sPassUltimo;
			iniciar();
		}
		
		// With no saved login, the form is put back and the drawer is set up for the login screen.
		if (sLoginUltimo.compareTo("") == 0){
        fragmentManager.beginTransaction()
                .replace(R.id.container, loginFragment)
                .commit();
        fragmentVisible = "LoginFragment";
		}
        
		habilitarDeshabilitarOpcionesMenu();       
		restoreActionBar();
	}	
	
	
    public static class LoginFragment extends Fragment {
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			System.out.println("Main2Activity.java - LoginFragment - onCreateView()");
	        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
	        
			// Recording the visible screen here keeps the drawer state right even when the system
			// recreates this fragment.
			Main2Activity.fragmentVisible = "LoginFragment";

			rootView.setBackgroundColor(Color.WHITE);

			main2Activity.mEmailView = (EditText) rootView.findViewById(R.id.email);
			 
			 main2Activity.mPasswordView = (EditText) rootView.findViewById(R.id.password);

			 main2Activity.mLoginFormView = rootView.findViewById(R.id.login_form);
			 main2Activity.mLoginStatusView = rootView.findViewById(R.id.login_status);
			 main2Activity.mLoginStatusMessageView = (TextView) rootView.findViewById(R.id.login_status_message);

			 // The layout's original input type must be captured before the next lines switch the
			 // field to visible text; unchecking the box restores this value.
			 main2Activity.inputTypePassword = main2Activity.mPasswordView.getInputType();
			 
			 main2Activity.checkBoxShowPassword = (CheckBox) rootView.findViewById(R.id.checkBoxShowPassword);
			 // The form starts with the password shown, and the checkbox state is set to match.
			 main2Activity.checkBoxShowPassword.setChecked(true);			
			 main2Activity.mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			 
			 
			 
			 main2Activity.checkBoxShowPassword.setOnClickListener(new OnClickListener() {
				    public void onClick(View view) {
					           CheckBox checkBox = (CheckBox) view; // Is the view now checked? 
					           if (checkBox.isChecked()) {
					        	   main2Activity.mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					             } else {
					        	   main2Activity.mPasswordView.setInputType(main2Activity.inputTypePassword);
					             }
					      }
					});
				
			 main2Activity.signInButton = (Button) rootView.findViewById(R.id.sign_in_button); 
			 main2Activity.signInButton.setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View view) {
				   // Validation and start-up live in the activity; the fragment only forwards the
				   // tap.
				   Main2Activity.main2Activity.onLoginConfirm();
			  }
			 });
				
			 Button buttonRecoveryPassword = (Button) rootView.findViewById(R.id.button_recovery_password);
			 buttonRecoveryPassword.setVisibility(View.GONE);
				
    		 Button buttonCreateAccount = (Button) rootView.findViewById(R.id.button_create_account);
    		 buttonCreateAccount.setVisibility(View.GONE);
				
			
	    	 return rootView;
	    }
	    
	    
        @Override
    	public void onResume() {
    		super.onResume();
    		System.out.println("Main2Activity.java - LoginFragment - onResume()");
   			// Applies the checkbox state again on every resume, so the field's input type always
   			// matches the box.
   			if (main2Activity.checkBoxShowPassword.isChecked()) {
	        	   main2Activity.mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	             } else {
	        	   main2Activity.mPasswordView.setInputType(main2Activity.inputTypePassword);
	        	   
	             }    		
        }
	    
	}    
	
	
	
	
    public static class EstadoFragmentOld extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			System.out.println("Main2Activity.java - EstadoFragmentOld - onCreateView()");
            
        	View rootView = inflater.inflate(R.layout.fragment_2estado, container, false);
            
            viewEstado = rootView.findViewById(R.id.frameLayoutEstadoTot);
            viewEstado.setVisibility(View.VISIBLE);
            
            
            // Each tab button carries no text and routes its click to selectTab with its own
            // index.
            main2Activity.toggleButtonTabEstado = (ToggleButton) rootView.findViewById(R.id.toggleButtonTabEstado);
            main2Activity.toggleButtonTabEstado.setEnabled(false);
            main2Activity.toggleButtonTabEstado.setChecked(true);
            main2Activity.toggleButtonTabEstado.setText("");
            main2Activity.toggleButtonTabEstado.setTextOff("");
            main2Activity.toggleButtonTabEstado.setTextOn("");
            main2Activity.toggleButtonTabEstado.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	main2Activity.selectTab(0);
                }
            });            
            
            main2Activity.toggleButtonTabViaje = (ToggleButton) rootView.findViewById(R.id.toggleButtonTabViaje);
            main2Activity.toggleButtonTabViaje.setEnabled(false);
            main2Activity.toggleButtonTabViaje.setChecked(true);
            main2Activity.toggleButtonTabViaje.setText("");
            main2Activity.toggleButtonTabViaje.setTextOff("");
            main2Activity.toggleButtonTabViaje.setTextOn("");
            main2Activity.toggleButtonTabViaje.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	main2Activity.selectTab(1);
                }
            });  
            
            main2Activity.toggleButtonTabMapa = (ToggleButton) rootView.findViewById(R.id.toggleButtonTabMapa);
            main2Activity.toggleButtonTabMapa.setEnabled(true);
            main2Activity.toggleButtonTabMapa.setChecked(false);
            main2Activity.toggleButtonTabMapa.setText("");
            main2Activity.toggleButtonTabMapa.setTextOff("");
            main2Activity.toggleButtonTabMapa.setTextOn("");
            main2Activity.toggleButtonTabMapa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	main2Activity.selectTab(2);
                }
            });    
            
            main2Activity.toggleButtonTabMas = (ToggleButton) rootView.findViewById(R.id.toggleButtonTabMas);
            main2Activity.toggleButtonTabMas.setEnabled(true);
            main2Activity.toggleButtonTabMas.setChecked(false);
            main2Activity.toggleButtonTabMas.setText("");
            main2Activity.toggleButtonTabMas.setTextOff("");
            main2Activity.toggleButtonTabMas.setTextOn("");
            
            main2Activity.toggleButtonTabMas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	main2Activity.selectTab(3);
                }
            });                    
            
            
            main2Activity.tab0 = (LinearLayout) rootView.findViewById(R.id.tab0);
            main2Activity.tab1 = (LinearLayout) rootView.findViewById(R.id.tab1);
            main2Activity.tab2 = (LinearLayout) rootView.findViewById(R.id.tab2);
            main2Activity.tab3 = (LinearLayout) rootView.findViewById(R.id.tab3);

            main2Activity.frameLayoutEstado = (FrameLayout) rootView.findViewById(R.id.frameLayoutEstado);
            main2Activity.frameLayoutViaje = (FrameLayout) rootView.findViewById(R.id.frameLayoutViaje);
            main2Activity.frameLayoutMapa = (FrameLayout) rootView.findViewById(R.id.frameLayoutMapa);
            main2Activity.frameLayoutMas = (FrameLayout) rootView.findViewById(R.id.frameLayoutMas);
            
            main2Activity.calcularCategoriaTamanio();
            
        	main2Activity.habilitarTabEstado();
            
        	// Because habilitarTabEstado has just enabled the Estado button, this branch selects
        	// tab 0.
        	if (main2Activity.toggleButtonTabEstado.isEnabled()){
        		main2Activity.selectTab(0);
        	} else {
        		main2Activity.selectTab(1);
        	}
        	
    		ImageButton ibLibre = (ImageButton) rootView.findViewById(R.id.imageButtonLibre);
    		ibLibre.setOnClickListener(new OnClickListener() {			
    			@Override
    			public void onClick(View arg0) {
    				// These status buttons call straight into the held service object, so they
    				// rely on the service already being bound.
    				main2Activity.taxiMovilAndroid.setLibre();
    			}
    		});
    		
    		ImageButton ibOcupado = (ImageButton) rootView.findViewById(R.id.imageButtonOcupado);
    		ibOcupado.setOnClickListener(new OnClickListener() {			
    			@Override
    			public void onClick(View arg0) {
    				main2Activity.taxiMovilAndroid.setOcupado();
    			}
    		});	

    		ImageButton ibDescanso = (ImageButton) rootView.findViewById(R.id.imageButtonDescanso);
    		ibDescanso.setOnClickListener(new OnClickListener() {			
    			@Override
    			public void onClick(View arg0) {
    				main2Activity.taxiMovilAndroid.setDescanso("S");
    			}
    		});	    		
    		
				
    		main2Activity.toggleButtonBase = (ToggleButton) rootView.findViewById(R.id.toggleButtonBase);
    		main2Activity.toggleButtonBase.setChecked(false);
    		main2Activity.toggleButtonBase.setText("");
    		main2Activity.toggleButtonBase.setTextOff("");
    		main2Activity.toggleButtonBase.setTextOn("");
    		main2Activity.toggleButtonBase.setOnClickListener(new OnClickListener() {			
    			@Override
    			public void onClick(View arg0) {
    				// The base toggle has already flipped its checked state by the time onClick
    				// runs. Entering base needs a GPS state of "CONECTADO" and a non-zero
    				// latitude; otherwise the check is undone and the warning dialog is shown,
    				// unless it is already on screen.
    				if (main2Activity.taxiMovilAndroid.getBase().compareTo("N") == 0){
    					if (main2Activity.taxiMovilAndroid.gps.getEstado().compareTo("CONECTADO") == 0 && main2Activity.taxiMovilAndroid.gps.getLatitud() != 0){
    						main2Activity.taxiMovilAndroid.setBase("S");
    					} else {
    						main2Activity.toggleButtonBase.setChecked(false);   
    						System.out.println("Main2Activity.java - toggleButtonBase.setOnClickListener - onClick() - .setChecked(false)");
    						
    						if (!main2Activity.alertDialogNotificarGpsParaIngABase.isShowing()){
    							main2Activity.alertDialogNotificarGpsParaIngABase.show();
    						}
    						
    					}
    				} else {
    					main2Activity.taxiMovilAndroid.setBase("N");
    				}
    			}
    		});	       

    		Configuracion configuracion = new Configuracion(main2Activity);
    		// The base toggle can only be used when the service's taximetro value is "S".
    		if (main2Activity.taxiMovilAndroid.taximetro.compareTo("S") == 0){
    			main2Activity.toggleButtonBase.setEnabled(true);
    		} else {
    			main2Activity.toggleButtonBase.setEnabled(false);
    		}
    			

    		ToggleButton toggleButtonPanico = (ToggleButton) rootView.findViewById(R.id.toggleButtonPanico);	
    		toggleButtonPanico.setChecked(false);
    		toggleButtonPanico.setText("");
    		toggleButtonPanico.setTextOff("");
    		toggleButtonPanico.setTextOn("");
    		
    		toggleButtonPanico.setOnClickListener(new OnClickListener() {			
    			@Override
    			public void onClick(View arg0) {
    				// Flips the panic value between "N" and "S" each time the button is tapped.
    				if (main2Activity.taxiMovilAndroid.getPanico().compareTo("N") == 0){
    					main2Activity.taxiMovilAndroid.setPanico("S");
    				} else {
    					main2Activity.taxiMovilAndroid.setPanico("N");
    				}
    			}
    		});	     
    		
    		
    		main2Activity.ivMapaGlobal = (ImageView) rootView.findViewById(R.id.imageViewMapa);
    		// The map view's tag tracks the map load: "0" before any load, "-2" while loading,
    		// "-1" after a failed load, and the trip id once a map is shown.
    		main2Activity.ivMapaGlobal.setTag("0");
    		ImageButton ibCargar = (ImageButton) rootView.findViewById(R.id.imageButtonCargar);
			ibCargar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	  
					
					StringBuilder stringBuilder = new StringBuilder();
					
					stringBuilder.append("http://maps.google.com/maps/api/staticmap?markers=");
					stringBuilder.append(main2Activity.taxiMovilAndroid.getViajeLocal().getViaDirVLat());
					stringBuilder.append(",");
					stringBuilder.append(main2Activity.taxiMovilAndroid.getViajeLocal().getViaDirVLon());
					
					System.out.println("Main2Activity.java - iniciar() - onclick() - tab2.getWidth(): " + main2Activity.tab2.getWidth());
					System.out.println("Main2Activity.java - iniciar() - onclick() - tab2.getHeight(): " + main2Activity.tab2.getHeight());
					
					// Builds a static-map request for the trip's destination coordinates, sized to
					// the current tab2 panel. For example, on a normal screen with tab2 at 480 by
					// 600 pixels it ends in "&zoom=16&size=480x600&sensor=false".
					if (main2Activity.categoriaTamanio.compareTo("small") == 0 || main2Activity.categoriaTamanio.compareTo("normal") == 0){
						 stringBuilder.append("&zoom=16");
					} else {
						 stringBuilder.append("&zoom=17");
					}
					stringBuilder.append(
							"&size=" + main2Activity.tab2.getWidth() + "x" + main2Activity.tab2.getHeight() + "&sensor=false");
						
					String[] stringURL = new String[] { stringBuilder.toString() };	
					
					System.out.println("Main2Activity.java - iniciar() - url mapa: " + stringURL[0]);
					
					// An inner class needs an outer instance, so the task is created through
					// main2Activity.
					ImageLoadingTask task = main2Activity.new ImageLoadingTask();
					task.execute(stringURL);
				}
			});	    		
    		
    		
    		TextView tv = (TextView) rootView.findViewById(R.id.textViewPrincipalVersion);
            tv.setText("VER. " + configuracion.getVersionName() );


    		TextView tv1 = (TextView) rootView.findViewById(R.id.textViewPrincipalUser);
			tv1.setText("Conductor: " + main2Activity.sLoginIngresado);
		
			rootView.setBackgroundColor(Color.WHITE);	
            
            return rootView;
        }
    }	
    

   	/**
   	 * Fetches the static map image over HTTP off the UI thread and then shows it in ivMapaGlobal,
   	 * updating the loading label and the load button around it.
   	 */
   	public class ImageLoadingTask extends AsyncTask<String, Void, Bitmap> {
				
					
        @Override
        protected Bitmap doInBackground(String... stringURL) {

    		// doInBackground runs on a worker thread, so the switch to the loading state is posted
    		// to the UI thread before the download starts.
    		runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    	    		TextView tvMapaCargandose = (TextView) findViewById(R.id.textViewMapaCargandose);
    	    		ImageButton ibCargar = (ImageButton) findViewById(R.id.imageButtonCargar);		
    	    		
    	    		tvMapaCargandose.setVisibility(View.VISIBLE);
        	    	ibCargar.setVisibility(View.GONE);
    				ivMapaGlobal.setVisibility(View.GONE);
    				ivMapaGlobal.setTag("-2");
    			}
    		});        	
            
            Bitmap bmp = null;
            HttpURLConnection conn = null;
            // Any failure while opening, reading or decoding ends with a null bitmap, and the
            // connection is always released in finally.
            try {
                URL url = new URL(stringURL[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // decodeStream returns null if the bytes are not an image, which onPostExecute
                // then handles as a failed load.
                bmp = BitmapFactory.decodeStream(is, null, options);
                is.close();
            }catch(Exception e){
                e.printStackTrace();
            } finally {
                if (conn != null) conn.disconnect();
            }
            return bmp;
        }
        
        @Override
        protected void onPostExecute(final Bitmap result) {
        	
        	runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    	    		TextView tvMapaCargandose = (TextView) findViewById(R.id.textViewMapaCargandose);
    	    		ImageButton ibCargar = (ImageButton) findViewById(R.id.imageButtonCargar);		

    	    		if (result == null) {
    	    			// No se pudo cargar: el mapa vuelve a quedar pendiente de carga.
    	    			ivMapaGlobal.setTag("-1");
    	    			taxiMovilAndroid.parteVisual.actualizarInfoViaje();
    	    			return;
    	    		}
    	    		ivMapaGlobal.setImageBitmap(result);
        	    	if (taxiMovilAndroid.getViajeLocal().getViaEstLoc() == 'A' || taxiMovilAndroid.getViajeLocal().getViaEstLoc() == 'I' || taxiMovilAndroid.getViajeLocal().getViaEstLoc() == 'M' ||
        	    			(taxiMovilAndroid.getConfiguracion().isConservaMapa() && taxiMovilAndroid.getViajeLocal().getViaEstLoc() == 'F')
        	    			){
        	    		tvMapaCargandose.setVisibility(View.GONE);
        	    		ibCargar.setVisibility(View.GONE);
        	    		ivMapaGlobal.setVisibility(View.VISIBLE);
        	    	}
        	    	// The tag records which trip the shown map belongs to, even when the view is
        	    	// left hidden.
        	    	ivMapaGlobal.setTag(String.valueOf(taxiMovilAndroid.getViajeLocal().getViaId()));
    			}
    		});

            super.onPostExecute(result);
        }        
        
    }	
    
	
	public void iniciar(){
		
		System.out.println("Main2Activity.java - iniciar() - sLoginIngresado: " + sLoginIngresado);
		
		// The old status fragment is removed and a fresh one is created, so each start shows a
		// status screen built for the current driver.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction trans = fragmentManager.beginTransaction();
		trans.remove(estadoFragment);
		trans.commit();
		estadoFragment = Estado3Fragment.newInstance(this);
	      FragmentManager fragmentManager1 = getSupportFragmentManager();
	      fragmentManager1.beginTransaction()
	              .replace(R.id.container, estadoFragment)
	              .commit();
	      fragmentVisible = "EstadoFragment";
	      
	      showUsuConectado(sLoginUltimo, sPassUltimo);


	      // Any earlier connection is unbound before mConnection is replaced; otherwise the old
	      // binding could no longer be released.
	      if (mBound) {
	    	  unbindService(mConnection);
	    	  mBound = false;
	      }
	      mConnection = new ServiceConnection() {

	            @Override
	            public void onServiceConnected(ComponentName className, IBinder service) {
					System.out.println("Main2Activity.java - ServiceConnection.onServiceConnected() - 1");
					TaxiMovilAndroid.LocalBinder binder = (TaxiMovilAndroid.LocalBinder) service;
					System.out.println("Main2Activity.java - ServiceConnection.onServiceConnected() - 2");
					taxiMovilAndroid = binder.getService();
					System.out.println("Main2Activity.java - ServiceConnection.onServiceConnected() - 3");	 
					
					// The credentials go to the service only if it has not been initialised yet,
					// so binding again to a running service does not start it a second time.
					if (taxiMovilAndroid.getInicializado() == false){
						System.out.println("Main2Activity.java - ServiceConnection.onServiceConnected() - 4");	
						System.out.println("Main2Activity.java - ServiceConnection.onServiceConnected() - sLoginIngresado: " + sLoginIngresado);	
						// The password itself is never written to the log.
						System.out.println("Main2Activity.java - ServiceConnection.onServiceConnected() - sPassIngresado: " + (TextUtils.isEmpty(sPassIngresado) ? "" : "****"));	
						taxiMovilAndroid.iniciar(Main2Activity.this, sLoginIngresado, sPassIngresado);
					} 
					
					System.out.println("Main2Activity.java - ServiceConnection.onServiceConnected() - 5");	
	                mBound = true;
	                
	            }

	            @Override
	            public void onServiceDisconnected(ComponentName arg0) {
	                mBound = false;
	                
	            }
	        };
	        
	        
	    
	        // Binding alone ties the service's life to this activity; startService then keeps it
	        // running after an unbind, and it is called only when the service reports that it is
	        // not running.
	        doBindService();   
	        
	        if (TaxiMovilAndroid.isRunning() == false){
				System.out.println("Main2Activity.java - iniciar() - antes de starService()");
				startService(new Intent(this, TaxiMovilAndroid.class));
				System.out.println("Main2Activity.java - iniciar() - luego de starService()");	
	        }
	        
			
			       
	        habilitarDeshabilitarOpcionesMenu();        
	        restoreActionBar();
	        
	        
	        // The GPS warning for the base toggle is built here, once per start, and reused each
	        // time the toggle lacks a fix.
	        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	 
			// set title
			alertDialogBuilder.setTitle("Atenci\u00f3n!");
			// set dialog message
			alertDialogBuilder
				.setMessage("Debe tener posici\u00f3n GPS para ingresar a Base.")
				.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});
	 
			// create alert dialog
			alertDialogNotificarGpsParaIngABase = alertDialogBuilder.create();
	        
	        lockScreenRotation();
	        
	        
			// Forzar no poner en standby la pantalla
			Configuracion configuracion = new Configuracion(this);
			configuracion.almacenamientoToConfiguracion();
			if (configuracion.isPantallaSiempreActiva() == true){
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
	}  
	
    /**
     * Reads the form, checks it, saves the pair as both the entered and the last credentials, and
     * starts the service through iniciar.
     */
    final void onLoginConfirm() {
    	System.out.println("Main2Activity.java - onLoginConfirm()");
	  
	  mEmailView.setError(null);
	  mPasswordView.setError(null);

	  // Store values at the time of the login attempt.
	  email = mEmailView.getText().toString();
	  password = mPasswordView.getText().toString();

	  boolean cancel = false;
	  View focusView = null;

	  // User and password must be both filled or both empty.
	  if ((TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) || (!TextUtils.isEmpty(email) && TextUtils.isEmpty(password))) {
	    mPasswordView.setError(getString(R.string.error_login_user_and_pass));
	    focusView = mPasswordView;
	    cancel = true;
	  } 
	  
	  if (cancel) {
	    // There was an error; don't attempt login and focus the first
	    // form field with an error.
	    focusView.requestFocus();
	  } else {
		    sLoginIngresado = email;
		    sPassIngresado = password;		 
		    
			    boolean autentico = false;
			    if (autenticar.compareTo("S") == 0){
			    	autentico = true;
			    }
			    if (autenticar.compareTo("S") != 0 || autenticar.compareTo("S") == 0 && autentico){
					// Clears the form before saving, so the typed values are kept only in fields
					// and in DbLocal.
					mEmailView.setText("");
					mPasswordView.setText("");
					
			        DbLocal dbLocal = new DbLocal();
			        dbLocal.load(getApplicationContext());
		    	   
			        dbLocal.setLoginIngresado(email);
			        dbLocal.setPassIngresado(password);
			        
			        dbLocal.setLoginUltimo(email);
			        dbLocal.setPassUltimo(password);
			        // Updating the in-memory last pair keeps it in step with what DbLocal saves,
			        // so the drawer and a later splash end see the same driver.
			        sLoginUltimo = email;
			        sPassUltimo = password;
			        showUsuConectado(sLoginUltimo, sPassUltimo);

		        	
		        	dbLocal.save(getApplicationContext());
			
		    	    // The keyboard is hidden through whichever view has focus, since
		    	    // hideSoftInputFromWindow needs a window token; with nothing focused this step
		    	    // is skipped.
		    	    View view = this.getCurrentFocus();
		    	    if (view != null) {
		    	        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    	        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    	    }
		    	    
		    	    iniciar();
		    }
	  }
	  
		// Runs on both paths, so after a failed check the drawer and action bar still match the
		// login screen.
		habilitarDeshabilitarOpcionesMenu();              
		restoreActionBar();
	}	   
    
	
	public void onLoginSuccess(View view) {
	} 
	
}
