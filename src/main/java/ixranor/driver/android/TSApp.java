/*
 * Application subclass holding the server connection settings and two app-wide observables. The
 * observables are created only in onCreate, so their getters return null before it runs. Only the
 * main host and port have setters; site, dir and every photo setting keep their initial values.
 */
package ixranor.driver.android;

import android.app.Application;

import ixranor.driver.android.login.LoginObservable;
import ixranor.driver.android.utils.SplashObservable;

public class TSApp extends Application {

	LoginObservable mLoginObservable;
	SplashObservable mSplashObservable;

	private String host = "app-server.example";
	private Long port = 8181L;
	private String site = "taxi_anonimo/";
	private String dir = "servlet/";

	/**
	 * The photo server settings are separate fields, so changing host or port through the setters
	 * leaves these untouched.
	 */
	private String hostPhoto = "app-server.example";
	private Long portPhoto = 8181L;
	private String sitePhoto = "taxi_anonimo/";
	private String dirPhoto = "estatico/fotos/";


	@Override
	public void onCreate() {
		super.onCreate();
	    mLoginObservable = new LoginObservable();
	    mSplashObservable = new SplashObservable();

	}

    public TSApp() {
    	
    }

	
	public String getHost() {
		return host;
	}
	
	public void setHost(String host) {
		this.host = host;
	}

	public Long getPort() {
		return port;
	}
	
	public void setPort(Long port) {
		this.port = port;
	}

	public String getSite() {
		return site;
	}
	
	public String getDir() {
		return dir;
	}
	
	public String getHostPhoto() {
		return hostPhoto;
	}
	
	public Long getPortPhoto() {
		return portPhoto;
	}
	
	public String getSitePhoto() {
		return sitePhoto;
	}
	
	public String getDirPhoto() {
		return dirPhoto;
	}
	

	public LoginObservable getLoginObserver() { return mLoginObservable; }
	
	public SplashObservable getSplashObserver() { return mSplashObservable; }			

}
