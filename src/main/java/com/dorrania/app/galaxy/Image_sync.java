package com.dorrania.app.galaxy;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.util.Log;

/**
 * Started service whose worker thread clears the image cache about hourly while a network is
 * active.
 */
public class Image_sync extends Service {

	public Boolean running = true;
	public Thread notifyingThread;
	private ConditionVariable mCondition;
	public ImageLoader imageLoader ;
	public Context ctx;

	

	private Runnable mTask = new Runnable() {
		public void run() {

			// running is read only after each wait, so the thread can outlive onDestroy by up
			// to an hour.
			while (running) {
				if (isNetworkAvailable()) {
					
					imageLoader.clearCache();
					
				}
				// recheck interval time, 1 hour
				mCondition.block(1000 * 60 * 60);

			}

		}
	};

	@Override
	public IBinder onBind(Intent intent) {

		// Returning null refuses binding; the service runs only through startService.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.v("image sync", "onstart");
		// One worker for the service's life; later starts find it running.
		if (notifyingThread == null) {
			notifyingThread = new Thread(null, mTask, "NotifyingService");
			// Nothing opens mCondition, so block(3,600,000 ms) always waits the full hour.
			mCondition = new ConditionVariable(false);
			notifyingThread.start();
		}
		// If killed, the service is restarted, possibly with a null intent.
		return START_STICKY;

	}

	@Override
	public void onCreate() {
		Log.v("image sync", "oncreate");
		ctx = this;
		// Built here because onCreate runs before onStartCommand, so the worker never sees a null
		// imageLoader.
		imageLoader = new ImageLoader(ctx.getApplicationContext());
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		running = false;
		stopSelf();
		Log.v("image sync", "ondestroyee");
		super.onDestroy();
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Any active network counts, whether or not it is connected yet.
		return activeNetworkInfo != null;
	}

}
