/*
 * Application subclass that starts ACRA crash reporting when the app process is created. The
 * annotation sends reports by email and shows the user a toast from a string resource.
 */
package com.dorrania.app;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(mailTo = "crash-reports@mail.example", mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.acra_toast, formKey = "")
public class CrashApplicationClass extends Application {

	   @Override
       public void onCreate() {
		  // The following line triggers the initialization of ACRA
    	   ACRA.init(this);
           super.onCreate();
       }
}
