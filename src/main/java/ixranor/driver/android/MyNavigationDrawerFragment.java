/*
 * Builds the side menu. onCreateView inflates the layout and fills the list from a
 * MySimpleArrayAdapter with four rows. A tap on an enabled row closes the drawer and passes the
 * row's position to the activity received in onAttach. The activity must call setUp with the
 * drawer's container id and its DrawerLayout before close or isDrawerOpen have any effect.
 * setEnabled and setUsuarioConectado change the adapter and the driver's name view, so
 * onCreateView must have run before either is called.
 */
package ixranor.driver.android;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ixranor.driver.android.adapter.MySimpleArrayAdapter;

/**
 * Menu lateral: el conductor conectado y las opciones 0 Perfil, 1 Cambiar de conductor,
 * 2 Configurar y 3 Salir. No elige ninguna opcion por si mismo.
 */
public class MyNavigationDrawerFragment extends Fragment {

	/**
	 * La actividad que contiene el fragmento recibe la opcion elegida.
	 */
	public static interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;
	private MySimpleArrayAdapter adapter;
	private TextView tvUsuNom;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the containing activity does not implement
		// NavigationDrawerCallbacks.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_base_my_navigation_drawer, container, false);
		tvUsuNom = (TextView) rootView.findViewById(R.id.fragment_base_my_navigation_drawer_usunom);

		// Rows keep this order, so positions 0 to 3 are what the callback receives; all four start
		// enabled.
		adapter = new MySimpleArrayAdapter(getActivity(),
				new String[] { "Perfil", "Cambiar de conductor", "Configurar", "Salir" },
				new int[] { android.R.drawable.ic_menu_myplaces, android.R.drawable.ic_menu_revert,
						android.R.drawable.ic_menu_preferences, android.R.drawable.ic_menu_close_clear_cancel },
				new Boolean[] { true, true, true, true }, new Boolean[] { true, true, true, true });

		ListView listView = (ListView) rootView.findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on rows disabled through setEnabled are dropped. Closing comes first, so
				// the activity receives the choice with the drawer already closing.
				if (adapter.isEnabled(position)) {
					close();
					mCallbacks.onNavigationDrawerItemSelected(position);
				}
			}
		});
		return rootView;
	}

	/**
	 * Until this is called mDrawerLayout is null, so close does nothing and isDrawerOpen returns
	 * false.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void close() {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
	}

	public void setEnabled(int position, boolean isEnabled) {
		adapter.setEnabled(position, isEnabled);
		// Without the notify, the list would keep drawing the row with its old enabled state.
		adapter.notifyDataSetChanged();
	}

	public void setUsuarioConectado(String usuario) {
		tvUsuNom.setText(usuario);
	}
}
