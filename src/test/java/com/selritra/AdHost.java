package com.selritra;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for the ad library: the foreground task, a home screen, starting and ending services. */
public final class AdHost {

	/**
	 * The home screen's package name must differ from the app's.
	 */
	public static final String LAUNCHER = "com.example.launcher";

	private AdHost() {
	}

	/** Registers a home screen and puts the given package's task in the foreground. */
	public static void foreground(String packageName) {
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = LAUNCHER;
		home.activityInfo.name = LAUNCHER + ".Home";
		// Without this home entry, no activity resolves for MAIN/HOME.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		// The task list holds exactly one task, whose top activity is packageName.Main.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/**
	 * This list is static, so services stay in it across tests until stopServices runs.
	 */
	private static final List<ServiceController<?>> SERVICES = new ArrayList<>();

	/** Creates and starts the service that the app has just asked for, as Android would. */
	public static <T extends Service> T startService(Class<T> cls) {
		// This consumes the start request, so each call matches one start by the app.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Flags 0 and start id 1 are what a first start would carry.
		ServiceController<T> service = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		SERVICES.add(service);
		return service.get();
	}

	/** Destroys the services still running, as the end of the process would. */
	public static void stopServices() {
		for (ServiceController<?> service : SERVICES) {
			service.destroy();
		}
		// Cleared so that a later call does not destroy the same services again.
		SERVICES.clear();
	}
}
