/*
 * Main screen of the driver app. It starts and binds to the TaxiMovilAndroid service and builds a
 * four-tab screen out of toggle buttons. Taps on the free, occupied, rest, base and panic controls
 * go straight to that service, and the map button fetches a static map image of the current trip
 * on a background task. The service reference is set only when the binding connects, and mBound
 * guards each unbind. permanecerEnApp decides in onDestroy whether the whole process is killed.
 * cargarPantallaYOtros must run before doBindService, selectTab or setTabs, because it creates
 * mConnection and assigns the views those methods use.
 */
package ixranor.driver.android.plataforma;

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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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

import ixranor.driver.android.ConexionCPD;
import ixranor.driver.android.Configuracion;
import ixranor.driver.android.DbLocal;
import ixranor.driver.android.MyGlobal;
import ixranor.driver.android.R;
import ixranor.driver.android.TaxiMovilAndroid;
import ixranor.driver.android.login.LoginActivity;

public class PrincipalActivity extends Activity {
	
	public static final String EXTRA_PRINCIPAL_SALIR = "ixranor.driver.android.plataforma.PrincipalActivity.PRINCIPAL_SALIR";
	
	/**
	 * Credentials handed to the service's iniciar when a binding connects to a service that is not
	 * yet initialized. The login is also copied into the user label when cargarPantallaYOtros
	 * runs, so it must be set before then.
	 */
	public String sLoginIngresado = "";
	public String sPassIngresado = "";
	
	/**
	 * When false at onDestroy, the process is killed. onCreate and both menu confirmations set it
	 * to false, and no line in this class sets it to true.
	 */
	public Boolean permanecerEnApp = false;
	
	/**
	 * iniciado and activityLlamada are changed only by procesarLoginRechazado, which sets them to
	 * false and "LoginActivity".
	 */
	public boolean iniciado = false;
	private String activityLlamada = "";
	
	/**
	 * Holds "large", "normal", "small" or "otro", as set by calcularCategoriaTamanio. It decides
	 * whether the Estado tab is shown and which map zoom is requested.
	 */
	String categoriaTamanio = "otro";
		
	/**
	 * Null until onServiceConnected stores the bound service. onDestroy and procesarLoginRechazado
	 * set it back to null after calling detener.
	 */
	TaxiMovilAndroid taxiMovilAndroid;

	/**
	 * Built once in cargarPantallaYOtros and reused by the base toggle, which shows it only when
	 * it is not already on screen.
	 */
	AlertDialog alertDialogNotificarGpsParaIngABase;
	ToggleButton toggleButtonBase;
    ToggleButton toggleButtonTabEstado;
    ToggleButton toggleButtonTabViaje;
    ToggleButton toggleButtonTabMapa;
    ToggleButton toggleButtonTabMas;
    
    ImageView ivMapaGlobal;
    
    /**
     * Tab bodies. After setTabs has run with a checked toggle, exactly one of them is VISIBLE and
     * the other three are GONE.
     */
    LinearLayout tab0;
    LinearLayout tab1;
    LinearLayout tab2;
    LinearLayout tab3;
    FrameLayout frameLayoutEstado;
    FrameLayout frameLayoutViaje;
    FrameLayout frameLayoutMapa;
    FrameLayout frameLayoutMas;
    
	/**
	 * True once onServiceConnected finishes. onStop and procesarLoginRechazado unbind only while
	 * it is true and then reset it, so each binding is released at most once.
	 */
	boolean mBound = false;
    
	ConexionCPD conexionCPD;
	
	/**
	 * Created in cargarPantallaYOtros. doBindService passes it to bindService, so it must exist
	 * before a bind is requested.
	 */
	private ServiceConnection mConnection;
	protected PowerManager.WakeLock mWakeLock;
	
	/**
	 * Holds the most recently created instance, set in onCreate. The change-user confirmation uses
	 * it as the context for loading and saving DbLocal.
	 */
	private static PrincipalActivity principalActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("PrincipalActivity.java - onCreate() - 1");

		principalActivity = this;
		
		permanecerEnApp = false;
		
		MyGlobal.context = this;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("PrincipalActivity.java - onStart() - 1");
		System.out.println("PrincipalActivity.java - onStart() - 2");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	} 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.principal, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both handled items only open a confirmation dialog; the real work happens in the "Si"
		// handler. Every item, handled or not, ends in the super call.
		switch (item.getItemId()) {
			case R.id.action_stop:
				System.out.println("PrincipalActivity.java - onOptionsItemSelected() - R.id.action_stop");
				 {
					// Use the Builder class for convenient dialog construction
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PrincipalActivity.this);
					alertDialogBuilder.setTitle("Atención!");
					alertDialogBuilder.setMessage("Realmente quiere desconectarse?");
					// Inside the anonymous listener, `this` is the listener, so the activity is
					// captured in a final local in order to finish it.
					final Activity activity1 = this;
					alertDialogBuilder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Kept false so that the onDestroy that follows finish() kills the
							// process.
							permanecerEnApp = false;
							activity1.finish();
							dialog.cancel();
						}
					});
					alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});			
					alertDialogBuilder.setCancelable(true);
					AlertDialog ad = alertDialogBuilder.create();
					ad.show();
				}
				break;
			case R.id.action_disconnect:
				System.out.println("PrincipalActivity.java - onOptionsItemSelected() - R.id.action_disconnect");
				{
					// Use the Builder class for convenient dialog construction
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PrincipalActivity.this);
					alertDialogBuilder.setTitle("Atención!");
					alertDialogBuilder.setMessage("Realmente quiere cambiar de usuario?");
					final Activity activity1 = this;
					alertDialogBuilder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// olvida el ultimo login guardado
							DbLocal dbLocal = new DbLocal();
							dbLocal.load(principalActivity);
							dbLocal.setLoginUltimo("");
							dbLocal.setPassUltimo("");
							dbLocal.save(principalActivity);
							permanecerEnApp = false;
							activity1.finish();
							dialog.cancel();
						}
					});
					alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});			
					alertDialogBuilder.setCancelable(true);
					AlertDialog ad = alertDialogBuilder.create();
					ad.show();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only the binding is released here. Because the service was also started with
		// startService, it keeps running after the unbind.
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("PrincipalActivity.java - onDestroy() - 1");
		
		// Stops the service's work and drops the reference before the process may be killed below.
		if(taxiMovilAndroid != null){
			taxiMovilAndroid.detener();
			System.out.println("PrincipalActivity.java - onDestroy() - 2");
			taxiMovilAndroid = null;
			System.out.println("PrincipalActivity.java - onDestroy() - 3");
		}
		
		System.out.println("PrincipalActivity.java - onDestroy() - 4");
		
		// onCreate resets the flag, so every destroy of this activity ends the process unless the
		// flag was set to true in the meantime.
		if(permanecerEnApp == false){
			System.out.println("PrincipalActivity.java - onDestroy() - killProcess");
			android.os.Process.killProcess(android.os.Process.myPid());    //obtain the id of the process and kill it  
		}
		System.out.println("PrincipalActivity.java - onDestroy() - 99");
	}
	
	@Override
    public void onBackPressed() {
		System.out.println("PrincipalActivity.java - onBackPressed() - 1");
        // Back sends the whole task to the background instead of finishing, so it never reaches
        // onDestroy or the process kill.
        moveTaskToBack(true);
	}
	
	/**
	 * With BIND_AUTO_CREATE the service is created if needed. mConnection must already have been
	 * built by cargarPantallaYOtros.
	 */
	void doBindService() {
		System.out.println("Principalactivity.java - onBindService()");
		bindService(new Intent(this, TaxiMovilAndroid.class), mConnection, Context.BIND_AUTO_CREATE); 
  	}

    /**
     * Paints every tab widget child gray20, then repaints the current tab's child gray025. The
     * current tab index must point at an existing child.
     */
    public static void setTabColor(TabHost tabhost) {
		for(int i=0; i<tabhost.getTabWidget().getChildCount(); i++) {
            tabhost.getTabWidget().getChildAt(i).setBackgroundColor(tabhost.getContext().getResources().getColor(R.color.gray20));
        }
        tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundColor(tabhost.getContext().getResources().getColor(R.color.gray025));
    }
    
    /**
     * The first checked toggle, in the order Estado, Viaje, Mapa, Mas, wins: its body becomes
     * visible and its button is disabled so a second tap cannot uncheck it. If no toggle is
     * checked, nothing changes. This also re-enables a hidden Estado button, but its visibility
     * stays GONE.
     */
    public void setTabs(){
		if(toggleButtonTabEstado.isChecked()){
			tab0.setVisibility(View.VISIBLE);
			tab1.setVisibility(View.GONE);
			tab2.setVisibility(View.GONE);
			tab3.setVisibility(View.GONE);

			toggleButtonTabEstado.setEnabled(false);
			toggleButtonTabViaje.setEnabled(true);
			toggleButtonTabMapa.setEnabled(true);
			toggleButtonTabMas.setEnabled(true);
		}else if(toggleButtonTabViaje.isChecked()){
			tab0.setVisibility(View.GONE);
			tab1.setVisibility(View.VISIBLE);
			tab2.setVisibility(View.GONE);
			tab3.setVisibility(View.GONE);

			toggleButtonTabEstado.setEnabled(true);
			toggleButtonTabViaje.setEnabled(false);
			toggleButtonTabMapa.setEnabled(true);
			toggleButtonTabMas.setEnabled(true);
		}else if(toggleButtonTabMapa.isChecked()){
			tab0.setVisibility(View.GONE);
			tab1.setVisibility(View.GONE);
			tab2.setVisibility(View.VISIBLE);
			tab3.setVisibility(View.GONE);

			toggleButtonTabEstado.setEnabled(true);
			toggleButtonTabViaje.setEnabled(true);
			toggleButtonTabMapa.setEnabled(false);
			toggleButtonTabMas.setEnabled(true);
		}else if(toggleButtonTabMas.isChecked()){
			tab0.setVisibility(View.GONE);
			tab1.setVisibility(View.GONE);
			tab2.setVisibility(View.GONE);
			tab3.setVisibility(View.VISIBLE);

			toggleButtonTabEstado.setEnabled(true);
			toggleButtonTabViaje.setEnabled(true);
			toggleButtonTabMapa.setEnabled(true);
			toggleButtonTabMas.setEnabled(false);
		}
	}
	
	/**
	 * A tapped ToggleButton has already flipped its own state, so every state is set here
	 * explicitly. For example, tapping Mapa calls selectTab(2), which leaves only Mapa checked. An
	 * index outside 0 to 3 changes no check, but setTabs still runs.
	 */
	public void selectTab(int i){
		if(i == 0){
			toggleButtonTabEstado.setChecked(true);
			toggleButtonTabViaje.setChecked(false);
			toggleButtonTabMapa.setChecked(false);
			toggleButtonTabMas.setChecked(false);
		}else if(i == 1){
			toggleButtonTabEstado.setChecked(false);
			toggleButtonTabViaje.setChecked(true);
			toggleButtonTabMapa.setChecked(false);
			toggleButtonTabMas.setChecked(false);
		}else if(i == 2){
			toggleButtonTabEstado.setChecked(false);
			toggleButtonTabViaje.setChecked(false);
			toggleButtonTabMapa.setChecked(true);
			toggleButtonTabMas.setChecked(false);
		}else if(i == 3){
			toggleButtonTabEstado.setChecked(false);
			toggleButtonTabViaje.setChecked(false);
			toggleButtonTabMapa.setChecked(false);
			toggleButtonTabMas.setChecked(true);
		}
		setTabs();
	}
	
	/**
	 * Checks visibility, not the enabled state: the Estado button is visible only on small or
	 * normal screens, and otherwise the first tab is Viaje.
	 */
	public void selectFirstTab(){
		if(toggleButtonTabEstado.getVisibility() == View.VISIBLE)
			selectTab(0);
		else
			selectTab(1);
	}
	
	/**
	 * Masks the screen-size bits of screenLayout. A large tablet gives "large", so the Estado tab
	 * is hidden and the map uses zoom 17. Any size other than the three tested ones leaves "otro".
	 */
	private void calcularCategoriaTamanio(){
		//si categoriaTamanio es small o normal se muestra la pestaña Estado
		categoriaTamanio = "otro";
		
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			categoriaTamanio = "large";
		}else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			categoriaTamanio = "normal";
		}else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			categoriaTamanio = "small";
		}
		System.out.println("PrincipalActivity.java - calcularCategoriaTamanio() - categoriaTamanio: " + categoriaTamanio);
	}
	
	private void habilitarTabEstado(){
		if(categoriaTamanio.compareTo("small") == 0 || categoriaTamanio.compareTo("normal") == 0){
			System.out.println("PrincipalActivity.java - habilitarTabEstado() ver tab");
			toggleButtonTabEstado.setEnabled(true);
			toggleButtonTabEstado.setVisibility(View.VISIBLE);
		}else{
			System.out.println("PrincipalActivity.java - habilitarTabEstado() ocultar tab");
			toggleButtonTabEstado.setEnabled(false);
			toggleButtonTabEstado.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fixes the requested orientation to the current one. Any orientation other than portrait or
	 * landscape leaves the request unchanged.
	 */
	private void lockScreenRotation(){
	    // Lock the screen to its current orientation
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
	 * Stops the service's work, releases the binding, clears iniciado and opens LoginActivity.
	 * This activity itself is not finished.
	 */
	public void procesarLoginRechazado(){
		if(taxiMovilAndroid != null){
			taxiMovilAndroid.detener();
			System.out.println("PrincipalActivity.java - onDestroy() - 2");
			taxiMovilAndroid = null;
			System.out.println("PrincipalActivity.java - onDestroy() - 3");
		}

		if(mBound){
			unbindService(mConnection);
			mBound = false;
		}
		
		iniciado = false;
		activityLlamada = "LoginActivity";
		Intent intent = new Intent(this, LoginActivity.class);    
		startActivity(intent);
	}
	
	/**
	 * Builds the service connection, starts the service if it is not running, inflates the layout
	 * and wires every control. setContentView must come before the findViewById calls.
	 */
	private void cargarPantallaYOtros(){
		System.out.println("PrincipalActivity.java - cargarPantallaYOtros() - 1");

		mConnection = new ServiceConnection() {

			public void onServiceConnected(ComponentName className, IBinder service) {
				System.out.println("PrincipalActivity.java - ServiceConnection.onServiceConnected() - 1");
				// The cast works only for the service's in-process LocalBinder. iniciar runs only
				// when the service reports it is not yet initialized, so rebinding to a running
				// service keeps its session.
				TaxiMovilAndroid.LocalBinder binder = (TaxiMovilAndroid.LocalBinder) service;
				System.out.println("PrincipalActivity.java - ServiceConnection.onServiceConnected() - 2");
				taxiMovilAndroid = binder.getService();
				System.out.println("PrincipalActivity.java - ServiceConnection.onServiceConnected() - 3");
				
				if(!taxiMovilAndroid.getInicializado()){
					System.out.println("PrincipalActivity.java - ServiceConnection.onServiceConnected() - 4");
					System.out.println("PrincipalActivity.java - ServiceConnection.onServiceConnected() - sLoginIngresado: " + sLoginIngresado);
					System.out.println("PrincipalActivity.java - ServiceConnection.onServiceConnected() - sPassIngresado: ***");
					taxiMovilAndroid.iniciar(PrincipalActivity.this, sLoginIngresado, sPassIngresado);
				}
				System.out.println("PrincipalActivity.java - ServiceConnection.onServiceConnected() - 5");
				mBound = true;
			}

			// Clears the flag so that onStop does not try to unbind a connection that is already
			// lost.
			public void onServiceDisconnected(ComponentName className) {
				mBound = false;
			}
		};

		// Starting the service, and not just binding to it, lets it outlive the unbind done in
		// onStop.
		if(!TaxiMovilAndroid.isRunning()){
			System.out.println("PrincipalActivity.java - cargarPantallaYOtros() - antes de starService()");
			startService(new Intent(this, TaxiMovilAndroid.class));
			System.out.println("PrincipalActivity.java - cargarPantallaYOtros() - luego de starService()");
		}

		setContentView(R.layout.activity_principal);

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PrincipalActivity.this);
		alertDialogBuilder.setTitle("Atención!");
		alertDialogBuilder.setMessage("Debe tener posición GPS para ingresar a Base.");
		alertDialogBuilder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});			
		alertDialogNotificarGpsParaIngABase = alertDialogBuilder.create();

		// Estado and Viaje both start checked and disabled. The selectTab call after
		// habilitarTabEstado settles which one stays active.
		toggleButtonTabEstado = (ToggleButton) findViewById(R.id.toggleButtonTabEstado);
		toggleButtonTabEstado.setEnabled(false);
		toggleButtonTabEstado.setChecked(true);
		toggleButtonTabEstado.setText("");
		toggleButtonTabEstado.setTextOff("");
		toggleButtonTabEstado.setTextOn("");
		toggleButtonTabEstado.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(0);
			}
		});

		toggleButtonTabViaje = (ToggleButton) findViewById(R.id.toggleButtonTabViaje);
		toggleButtonTabViaje.setEnabled(false);
		toggleButtonTabViaje.setChecked(true);
		toggleButtonTabViaje.setText("");
		toggleButtonTabViaje.setTextOff("");
		toggleButtonTabViaje.setTextOn("");
		toggleButtonTabViaje.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(1);
			}
		});

		toggleButtonTabMapa = (ToggleButton) findViewById(R.id.toggleButtonTabMapa);
		toggleButtonTabMapa.setEnabled(true);
		toggleButtonTabMapa.setChecked(false);
		toggleButtonTabMapa.setText("");
		toggleButtonTabMapa.setTextOff("");
		toggleButtonTabMapa.setTextOn("");
		toggleButtonTabMapa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(2);
			}
		});

		toggleButtonTabMas = (ToggleButton) findViewById(R.id.toggleButtonTabMas);
		toggleButtonTabMas.setEnabled(true);
		toggleButtonTabMas.setChecked(false);
		toggleButtonTabMas.setText("");
		toggleButtonTabMas.setTextOff("");
		toggleButtonTabMas.setTextOn("");
		toggleButtonTabMas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(3);
			}
		});

		tab0 = (LinearLayout) findViewById(R.id.tab0);
		tab1 = (LinearLayout) findViewById(R.id.tab1);
		tab2 = (LinearLayout) findViewById(R.id.tab2);
		tab3 = (LinearLayout) findViewById(R.id.tab3);
		
		frameLayoutEstado = (FrameLayout) findViewById(R.id.frameLayoutEstado);
		frameLayoutViaje = (FrameLayout) findViewById(R.id.frameLayoutViaje);
		frameLayoutMapa = (FrameLayout) findViewById(R.id.frameLayoutMapa);
		frameLayoutMas = (FrameLayout) findViewById(R.id.frameLayoutMas);

		// The category must be computed first, because habilitarTabEstado and the isEnabled test
		// below both depend on it.
		calcularCategoriaTamanio();
		habilitarTabEstado();
		
		// Small or normal screens open on Estado; all others open on Viaje.
		if(toggleButtonTabEstado.isEnabled())
            selectTab(0);
		else
            selectTab(1);
		
		ImageButton ibLibre = (ImageButton) findViewById(R.id.imageButtonLibre);
		ibLibre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				taxiMovilAndroid.setLibre();
			}
		});
			
		ImageButton ibOcupado = (ImageButton) findViewById(R.id.imageButtonOcupado);
		ibOcupado.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				taxiMovilAndroid.setOcupado();
			}
		});

		ImageButton ibDescanso = (ImageButton) findViewById(R.id.imageButtonDescanso);
		ibDescanso.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				taxiMovilAndroid.setDescanso("S");
			}
		});

		// The base toggle starts unchecked and disabled.
		toggleButtonBase = (ToggleButton) findViewById(R.id.toggleButtonBase);
		toggleButtonBase.setChecked(false);
		toggleButtonBase.setText("");
		toggleButtonBase.setTextOff("");
		toggleButtonBase.setTextOn("");
		toggleButtonBase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The service's base value decides the action, not the button state. Entering base
				// needs the GPS state "CONECTADO" and a non-zero latitude, so a latitude of
				// exactly 0 counts as having no position. On refusal the toggle is unchecked again
				// and the notice is shown.
				if(taxiMovilAndroid.getBase().compareTo("N") == 0){
					// solo se ingresa a Base con posición GPS
					if(taxiMovilAndroid.gps.getEstado().compareTo("CONECTADO") == 0 && taxiMovilAndroid.gps.getLatitud() != 0){
						taxiMovilAndroid.setBase("S");
					}else{
						toggleButtonBase.setChecked(false);
						System.out.println("PrincipalActivity.java - toggleButtonBase.setOnClickListener - onClick() - .setChecked(false)");
						if(!alertDialogNotificarGpsParaIngABase.isShowing()){
							alertDialogNotificarGpsParaIngABase.show();
						}
					}
				}else{
					taxiMovilAndroid.setBase("N");
				}
			}
		});
		toggleButtonBase.setEnabled(false);
		
			
		ToggleButton toggleButtonPanico = (ToggleButton) findViewById(R.id.toggleButtonPanico);
		toggleButtonPanico.setChecked(false);
		toggleButtonPanico.setText("");
		toggleButtonPanico.setTextOff("");
		toggleButtonPanico.setTextOn("");
		toggleButtonPanico.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the service's panic value between "N" and "S"; any other value, like "S",
				// is switched to "N".
				if(taxiMovilAndroid.getPanico().compareTo("N") == 0){
					taxiMovilAndroid.setPanico("S");
				}else{
					taxiMovilAndroid.setPanico("N");
				}
			}
		});

		ivMapaGlobal = (ImageView) findViewById(R.id.imageViewMapa);
		// The map tag goes "0" at start, "-2" while loading, and then holds the trip id after each
		// load, or "0" again when the load failed.
		ivMapaGlobal.setTag("0");
		System.out.println("PrincipalActivity.java - onCreate() - tag: 0");
		ImageButton ibCargar = (ImageButton) findViewById(R.id.imageButtonCargar);
		ibCargar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Builds a static map URL. For example, a trip at -34.9,-56.16 on a normal screen
				// with tab2 at 720x1000 gives
				// markers=-34.9,-56.16&zoom=16&size=720x1000&sensor=false.
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("http://maps.google.com/maps/api/staticmap?markers=");

				stringBuilder.append(taxiMovilAndroid.getViajeLocal().getViaDirVLat());
				stringBuilder.append(",");
				stringBuilder.append(taxiMovilAndroid.getViajeLocal().getViaDirVLon());

				System.out.println("PrincipalActivity.java - onCreate() - onclick() - tab2.getWidth(): " + tab2.getWidth());
				System.out.println("PrincipalActivity.java - onCreate() - onclick() - tab2.getHeight(): " + tab2.getHeight());
				// Small and normal screens request zoom 16; large and other sizes request zoom 17.
				if(categoriaTamanio.compareTo("small") == 0 || categoriaTamanio.compareTo("normal") == 0){
					stringBuilder.append("&zoom=16");
				}else{
					stringBuilder.append("&zoom=17");
				}
				// el mapa ocupa todo el tamaño de la pestaña
				stringBuilder.append("&size=" + tab2.getWidth() + "x" + tab2.getHeight() + "&sensor=false");

				// execute takes varargs, and doInBackground reads only the first element.
				String[] stringURL = { stringBuilder.toString() };
				System.out.println("PrincipalActivity.java - onCreate() - url mapa: " + stringURL[0]);

				ImageLoadingTask task = new ImageLoadingTask();
				task.execute(stringURL);
			}
		});

		lockScreenRotation();

		Configuracion configuracion = new Configuracion(PrincipalActivity.this);		
		TextView tv = (TextView)findViewById(R.id.textViewPrincipalVersion);
		tv.setText("Versión " + configuracion.getVersionName());

		TextView tv1 = (TextView)findViewById(R.id.textViewPrincipalUser);
		tv1.setText("Usuario: " + sLoginIngresado);

		// The keep-screen-on window flag follows the stored setting each time the screen is built.
		if(configuracion.isPantallaSiempreActiva()){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		System.out.println("PrincipalActivity.java - cargarPantallaYOtros() - 900");
    }
	
	/**
	 * Inner, non-static task, so it can reach the activity's views and the service field.
	 */
	public class ImageLoadingTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... stringURL) {
			// muestra el aviso de carga mientras se descarga el mapa
			PrincipalActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TextView tvMapaCargandose = (TextView) findViewById(R.id.textViewMapaCargandose);
					ImageButton ibCargar = (ImageButton) findViewById(R.id.imageButtonCargar);
			
					tvMapaCargandose.setVisibility(View.VISIBLE);
					ibCargar.setVisibility(View.GONE);
					ivMapaGlobal.setVisibility(View.GONE);
					ivMapaGlobal.setTag("-2");
					System.out.println("PrincipalActivity.java - doInBackground() - tag: -2");
				}
			});
			Bitmap bmp = null; 
			HttpURLConnection conn = null;
				
			// Any exception leaves bmp null, and decodeStream also returns null for data it cannot
			// decode. The connection is closed in the finally block in every case.
			try {
				URL url = new URL(stringURL[0]);

				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BitmapFactory.Options options = new BitmapFactory.Options();
				bmp = BitmapFactory.decodeStream(is, null, options);
				is.close();
			}catch(Exception e) {
				e.printStackTrace();
			}finally {
				if(conn != null) conn.disconnect();
			}
			return bmp;
		}
		
		@Override
		protected void onPostExecute(final Bitmap result) {
			PrincipalActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TextView tvMapaCargandose = (TextView) findViewById(R.id.textViewMapaCargandose);
					ImageButton ibCargar = (ImageButton) findViewById(R.id.imageButtonCargar);
					// A null result (the map could not be loaded) offers the load button again.
					if(result == null) {
						tvMapaCargandose.setVisibility(View.GONE);
						ibCargar.setVisibility(View.VISIBLE);
						ivMapaGlobal.setTag("0");
						return;
					}
					ivMapaGlobal.setImageBitmap(result);
					// The map is shown only for trip states 'A', 'I' or 'M', or for 'F' when
					// isConservaMapa is on. Otherwise the bitmap is set, but the loading text
					// stays visible and the load button stays hidden.
					if(taxiMovilAndroid.getViajeLocal().getViaEstLoc() == 'A'
					 ||taxiMovilAndroid.getViajeLocal().getViaEstLoc() == 'I'
					 ||taxiMovilAndroid.getViajeLocal().getViaEstLoc() == 'M' 
					 ||(taxiMovilAndroid.getConfiguracion().isConservaMapa() && taxiMovilAndroid.getViajeLocal().getViaEstLoc() == 'F')
				  	){
						tvMapaCargandose.setVisibility(View.GONE);
						ibCargar.setVisibility(View.GONE);
						ivMapaGlobal.setVisibility(View.VISIBLE);
					}
					// The tag is set to the trip id of a loaded map, whether or not it was shown.
					ivMapaGlobal.setTag(String.valueOf(taxiMovilAndroid.getViajeLocal().getViaId()));
					System.out.println("PrincipalActivity.java - onPostExecute() - tag: " + taxiMovilAndroid.getViajeLocal().getViaId());
				}
			});
			
			super.onPostExecute(result);
		}
	}

}
