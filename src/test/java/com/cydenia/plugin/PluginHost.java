package com.cydenia.plugin;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.cydenia.AppInfo;
import com.cydenia.CameraPreviewManager;
import com.cydenia.WebViewManager;
import com.selnovo.puzzledragon.Host;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.ContactsStore;
import device.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The engine's part, as the CydeNia engine would play it: an activity with the engine's main web
 * view, the plug-in attached to it, each call from the main web view's script with a callback,
 * and the answer read back from that script. Also the device's contacts and media stores.
 */
public final class PluginHost {

	public final Activity activity;
	public final CydeNiaUIManagerPlugin plugin = new CydeNiaUIManagerPlugin();
	private int calls;

	public PluginHost() throws Exception {
		Host.newProcess(WebViewManager.class, CameraPreviewManager.class, AppInfo.class);
		WebViewManager.pickerActivityClass = com.cydenia.CaptureActivity.class;
		Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		WebViewManager.create("main", 0).show(activity);
		plugin.onAttach(activity);
	}

	/** Runs an action as the main web view's script calls it; answers "status,result,keep", or null. */
	public String call(String action, String args) {
		String id = "cb" + (++calls);
		plugin.execute(action, args, new CydeNiaCallbackContext(id, "main"));
		return answer(id);
	}

	/** The last answer the main web view's script got for callback id, or null. */
	public String answer(String id) {
		String url = shadowOf(WebViewManager.getWebView("main")).getLastLoadedUrl();
		String prefix = "javascript:CydeNia.callback(\"" + id + "\",";
		return url != null && url.startsWith(prefix) ? url.substring(prefix.length(), url.length() - 1) : null;
	}

	public String lastCallback() {
		return "cb" + calls;
	}

	public static String lastUrl(WebView webView) {
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** Takes a permission the manifest asks for away from the app. */
	public void deny(String permission) {
		PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		List<String> kept = new ArrayList<String>(Arrays.asList(info.requestedPermissions));
		kept.remove(permission);
		info.requestedPermissions = kept.toArray(new String[0]);
		info.requestedPermissionsFlags = Arrays.copyOf(info.requestedPermissionsFlags, kept.size());
	}
}
