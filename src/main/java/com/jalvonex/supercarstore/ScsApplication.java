/*
 * Application class that runs first in the process. It publishes itself through the static
 * instance and hands that context to storage, screen, SSL, crash-handling and printer helpers. It
 * runs a further initializer only when a stored flag is false. It also holds lists and a
 * foreground flag that any screen can read through the instance.
 */
package com.jalvonex.supercarstore;

import app.util3.ScreenSizeUtils;
import org.android.tools.screen.ScreenUtils;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.Letter;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.SubFunctionItem;

import app.net.SslUtils;

import java.util.ArrayList;
import java.util.List;

import permission.LocalStore;
import com.jalvonex.supercarstore.printer.PrinterManager;

import app.util3.AppInitializer;
import app.util3.CrashHandler;

public class ScsApplication extends Application{
	
    public static ScsApplication instance;
    

	public static final String TAG = ScsApplication.class.getSimpleName();


    public List<Letter> letters = new ArrayList<>();
    public List<State> states = new ArrayList<>();
    public List<Company> companies =new ArrayList<>();

    public boolean foreground = true;

    public List<SubFunctionItem> subFunctionItems =new ArrayList<>();
	
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed right after the base context is attached, before code loads
        // any class from the secondary dex files.
        MultiDex.install(this);
    }
	
    public void onCreate() {
    	
	    super.onCreate();
        // The instance is assigned before the helper calls below, because several of them are
        // passed this static reference.
        instance = this;
        LocalStore.setContext(this);
        ScreenSizeUtils.setContext(this);
        ScreenUtils.getInstance().init(this);
        SslUtils.installDefaultSsl(instance);
		
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(instance);
        // the saved printers, for every print job
        PrinterManager.initialize(instance);

        // The extra initializer runs only while LocalStore reports the first-init flag as false.
        if (!LocalStore.getFirstInitSdk()) {
            AppInitializer.init2(instance);
        }

    }
    
    @Override
    public void onTrimMemory(int level) {
    	super.onTrimMemory(level);
    	// The flag is set to true whatever the trim level is.
    	foreground = true;
    }

}
