/*
 * Shows the splash layout and starts a thread that waits 1.5 seconds and then finishes the
 * activity. The activity registers with the application's SplashObservable, fires it from onStop
 * and unregisters in onDestroy, where it also interrupts the thread and polls until it ends. Its
 * update method does nothing. The isRunning overloads inspect the running task list through
 * ActivityManager.
 */
package ixranor.driver.android.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;

import java.util.List;
import java.util.Observable;

import ixranor.driver.android.R;
import ixranor.driver.android.TSApp;

public class SplashActivity extends Activity implements java.util.Observer {
    private Thread mSplashThread = null;

	TSApp mTSApp = null;
	
	SplashActivity splashActivity = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("SplashActivity.java - onCreate() - 1");
		
		boolean isRunning = false;
		mTSApp = (TSApp)this.getApplication();
		// Registration must be paired with deleteObserver in onDestroy, since the observable
		// belongs to the application and outlives the activity.
		mTSApp.getSplashObserver().addObserver(this);		
		
		splashActivity = this;
		
		if (isRunning==false) {
			setContentView(R.layout.activity_splash);
			mSplashThread = new Thread() {

				@Override
				public void run() {

					try {
			            // wait needs the monitor of the thread object itself. An interrupt ends
			            // the wait early, and the activity still finishes.
			            synchronized(this) {
		                        wait(1500);
			            }
					} catch (InterruptedException ex) {
					}

					System.out.println("SplashActivity.java - onCreate() - 20");
						stopThread(this);
					System.out.println("SplashActivity.java - onCreate() - 21");
				}
			};
	        mSplashThread.start();
		}
	}
	
    @Override
    protected void onStop() {
       super.onStop();
   	   System.out.println("SplashActivity.java - onStop() - 1");
       // Notifies every observer registered on the shared SplashObservable, including this
       // activity while it is still registered.
       mTSApp.getSplashObserver().finalizo();
       System.out.println("SplashActivity.java - onStop() - 999");
    }
	
    @Override
    protected void onDestroy() {
       super.onDestroy();
   	   System.out.println("SplashActivity.java - onDestroy() - 1");
       mTSApp.getSplashObserver().deleteObserver(this);
       if (mSplashThread != null) {
            mSplashThread.interrupt();
            
    		// Polls every 2 ms until the thread has terminated, for at most 10000 rounds (about 20
    		// seconds). An interrupt of this thread stops the wait at once.
    		int contador= 0;
    		while(true) {
    			if (mSplashThread == null)
    				break;
    			if(contador >= 10000) {
    				break;
    			}
    				
    			if(mSplashThread.getState() == Thread.State.TERMINATED) {
    			   System.out.println("SplashActivity.java - onDestroy() - Thread Interrupted but it still running");

    				break;
    			}
    			else {
    				try {
    					Thread.sleep(2);
    					++contador;
    				} catch (InterruptedException e) {
    					System.out.println("SplashActivity.java - onDestroy() - e" + e.getMessage());
    					break;
    				}
    			}
    		}   	
       }
       System.out.println("SplashActivity.java - onDestroy() - 10");
       mSplashThread = null;
       System.out.println("SplashActivity.java - onDestroy() - 99");
    }	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.splash, menu);
		return true;
	}

	public boolean isRunning(Context ctx) {
		ActivityManager activityManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager
				.getRunningTasks(Integer.MAX_VALUE);

		for (ActivityManager.RunningTaskInfo task : tasks) {
			// True when any running task's base activity comes from this application's package,
			// compared ignoring case.
			if (ctx.getPackageName().equalsIgnoreCase(
					task.baseActivity.getPackageName()))
				return true;
		}

		return false;
	}
	
	public boolean isRunning(Context ctx, String classname) {
		ActivityManager activityManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager
				.getRunningTasks(Integer.MAX_VALUE);

		for (ActivityManager.RunningTaskInfo task : tasks) {
			// Matches the class name of each task's top activity exactly.
			if (task.topActivity.getClassName().equals(classname)) 
				return true;
		}

		return false;		
	}	
	
    /**
     * Logs and finishes the activity; synchronized on the activity instance.
     */
    private synchronized void stopThread(Thread theThread) {
		System.out.println("SplashActivity.java - stopThread() - 1");
		System.out.println("SplashActivity.java - stopThread() - 999");
		finish();
    }     
    
    private void retornar() {
		System.out.println("SplashActivity.java - retornar() - 1");
		System.out.println("SplashActivity.java - retornar() - 999");
    }	
    
	public void update(Observable observable, Object data) {
	}	
}
