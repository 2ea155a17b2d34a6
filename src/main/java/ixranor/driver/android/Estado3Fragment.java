/*
 * Builds the status screen and wires it into the shared Main2Activity. It stores its tab toggles,
 * tab layouts and frame layouts in fields of that activity. It sends clicks either to the
 * activity's selectTab or to setters on main2Activity.taxiMovilAndroid. newInstance must run
 * before onCreateView, because onCreateView reads the activity from a static field. The tab fields
 * are assigned before habilitarTabEstado runs, and the Estado toggle's enabled state afterwards
 * decides which tab opens first.
 */
package ixranor.driver.android;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class Estado3Fragment extends Fragment {

	/**
	 * Static, so every instance shares it and each newInstance call replaces it. A fragment that
	 * the system recreates without newInstance uses whichever activity was passed last.
	 */
	static Main2Activity main2Activity;

	/**
	 * The activity is kept in the static field rather than in the fragment's arguments, so nothing
	 * is restored from a Bundle.
	 */
	public static Estado3Fragment newInstance(Main2Activity activity) {
		main2Activity = activity;
		Estado3Fragment myFragment = new Estado3Fragment();
		return myFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    System.out.println("Estado3Activity.java - onCreateView()");
	    
	    // attachToRoot is false because the fragment manager attaches the returned view to the
	    // container itself.
	    View rootView = inflater.inflate(R.layout.fragment_2estado, container, false);
	    
	    rootView.findViewById(R.id.frameLayoutEstadoTot).setVisibility(View.VISIBLE);
	    
		// Starting states: the Estado and Viaje toggles are disabled and checked, and Mapa and Mas
		// are enabled and unchecked. Clicking a toggle calls selectTab with its index, 0 to 3 in
		// that order.
		main2Activity.toggleButtonTabEstado = (ToggleButton) rootView.findViewById(R.id.toggleButtonTabEstado);
		main2Activity.toggleButtonTabEstado.setEnabled(false);
		main2Activity.toggleButtonTabEstado.setChecked(true);
		main2Activity.toggleButtonTabEstado.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				main2Activity.selectTab(0);
			}
		});

		main2Activity.toggleButtonTabViaje = (ToggleButton) rootView.findViewById(R.id.toggleButtonTabViaje);
		main2Activity.toggleButtonTabViaje.setEnabled(false);
		main2Activity.toggleButtonTabViaje.setChecked(true);
		main2Activity.toggleButtonTabViaje.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				main2Activity.selectTab(1);
			}
		});

		main2Activity.toggleButtonTabMapa = (ToggleButton) rootView.findViewById(R.id.toggleButtonTabMapa);
		main2Activity.toggleButtonTabMapa.setEnabled(true);
		main2Activity.toggleButtonTabMapa.setChecked(false);
		main2Activity.toggleButtonTabMapa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				main2Activity.selectTab(2);
			}
		});

		main2Activity.toggleButtonTabMas = (ToggleButton) rootView.findViewById(R.id.toggleButtonTabMas);
		main2Activity.toggleButtonTabMas.setEnabled(true);
		main2Activity.toggleButtonTabMas.setChecked(false);
		main2Activity.toggleButtonTabMas.setOnClickListener(new View.OnClickListener() {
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
		
		// Runs before any click can reach the map loader, which reads
		// main2Activity.categoriaTamanio to choose the zoom.
		main2Activity.calcularCategoriaTamanio();

		main2Activity.habilitarTabEstado();
		
		// Checked after habilitarTabEstado, so the enabled state that call leaves decides the
		// first tab: 0 when enabled, otherwise 1.
		if (main2Activity.toggleButtonTabEstado.isEnabled()) {
			main2Activity.selectTab(0);
		} else {
			main2Activity.selectTab(1);
		}
		
		Button ibLibre = (Button) rootView.findViewById(R.id.buttonLibre);
	    ibLibre.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	main2Activity.taxiMovilAndroid.setLibre();
	        }
	    });

	    Button ibOcupado = (Button) rootView.findViewById(R.id.buttonOcupado);
	    ibOcupado.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	main2Activity.taxiMovilAndroid.setOcupado();
	        }
	    });

	    ImageButton ibDescanso = (ImageButton) rootView.findViewById(R.id.imageButtonDescanso);
	    ibDescanso.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	main2Activity.taxiMovilAndroid.setDescanso("S");
	        }
	    });

		main2Activity.toggleButtonBase = (ToggleButton) rootView.findViewById(R.id.buttonBase2);
		main2Activity.toggleButtonBase.setChecked(false);
		main2Activity.toggleButtonBase.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Entering base, when the current value is "N", needs the gps state "CONECTADO"
				// and a nonzero latitude. If either fails, the toggle is unchecked again to undo
				// the flip the click already made. The alert is shown only if it is not already
				// showing, so repeated taps do not stack dialogs. Leaving base just sets "N".
				if (main2Activity.taxiMovilAndroid.getBase().compareTo("N") == 0) {
					if ((main2Activity.taxiMovilAndroid.gps.getEstado().compareTo("CONECTADO") == 0) && main2Activity.taxiMovilAndroid.gps.getLatitud() != 0) {
						main2Activity.taxiMovilAndroid.setBase("S");
					} else {
						main2Activity.toggleButtonBase.setChecked(false);
						System.out.println("Estado3Activity.java - toggleButtonBase.setOnClickListener - onClick() - .setChecked(false)");
						if (!main2Activity.alertDialogNotificarGpsParaIngABase.isShowing()) {
							main2Activity.alertDialogNotificarGpsParaIngABase.show();
						}
					}
				} else {
					main2Activity.taxiMovilAndroid.setBase("N");
				}
			}
		});
		
		main2Activity.toggleButtonBase.setEnabled(true);
	    
	    ToggleButton toggleButtonPanico = (ToggleButton) rootView.findViewById(R.id.toggleButtonPanico);
	    toggleButtonPanico.setChecked(false);
	    // All three texts are empty, so the toggle shows no label whether it is on or off.
	    toggleButtonPanico.setText("");
	    toggleButtonPanico.setTextOff("");
	    toggleButtonPanico.setTextOn("");
	    toggleButtonPanico.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// Flips the panic flag: "N" becomes "S", and any other value becomes "N".
	        	if (main2Activity.taxiMovilAndroid.getPanico().compareTo("N") == 0) {
	        		main2Activity.taxiMovilAndroid.setPanico("S");
	        	} else {
	        		main2Activity.taxiMovilAndroid.setPanico("N");
	        	}
	        }
	    });

	    main2Activity.ivMapaGlobal = (ImageView) rootView.findViewById(R.id.imageViewMapa);
	    main2Activity.ivMapaGlobal.setTag("0");

		// Carga el mapa estatico centrado en la direccion del viaje
		ImageButton ibCargar = (ImageButton) rootView.findViewById(R.id.imageButtonCargar);
	    ibCargar.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {

	    		// Builds a static map URL with one marker at the trip's coordinates. Zoom is 16
	    		// for the "small" or "normal" size category and 17 otherwise, and the size is
	    		// tab2's current pixel width and height. Example: latitude -34.6, longitude -58.4,
	    		// category "large" and tab2 at 480x600 give
	    		// markers=-34.6,-58.4&zoom=17&size=480x600&sensor=false. If tab2 has not been laid
	    		// out yet, its width and height are 0.
	    		String stringURL = "http://maps.google.com/maps/api/staticmap?markers=";
	    		stringURL += main2Activity.taxiMovilAndroid.getViajeLocal().getViaDirVLat(); 
	    		stringURL += ",";
	    		stringURL += main2Activity.taxiMovilAndroid.getViajeLocal().getViaDirVLon(); 
	    		
	    		System.out.println("Estado3Activity.java - iniciar() - onclick() - tab2.getWidth(): " + main2Activity.tab2.getWidth());
	    		System.out.println("Estado3Activity.java - iniciar() - onclick() - tab2.getHeight(): " + main2Activity.tab2.getHeight());
	    		
	    		if (main2Activity.categoriaTamanio.compareTo("small") == 0 || main2Activity.categoriaTamanio.compareTo("normal") == 0)
	    			stringURL += "&zoom=16";
	    		else
	    			stringURL += "&zoom=17";
	    		
	    		stringURL += "&size=" + main2Activity.tab2.getWidth() + "x" + main2Activity.tab2.getHeight() + "&sensor=false";
	    		
	    		System.out.println("Estado3Activity.java - iniciar() - url mapa: " + stringURL);
	    		// ImageLoadingTask is an inner class of Main2Activity, so it is created through
	    		// that instance and given the URL as its only parameter.
	    		main2Activity.new ImageLoadingTask().execute(stringURL);

	        }
	    });

		// Footer text: the version name read through Configuration, and the last login name kept
		// by the activity.
		Configuracion configuracion = new Configuracion(main2Activity);
	    
	    TextView tv = (TextView) rootView.findViewById(R.id.textViewPrincipalVersion);
		tv.setText("Versión " + configuracion.getVersionName());

	    tv = (TextView) rootView.findViewById(R.id.textViewPrincipalUser);
		tv.setText("Conductor: " + main2Activity.sLoginUltimo);

		rootView.setBackgroundColor(Color.WHITE);
		
	    return rootView;
	}
}
