/*
 * Bridges named actions sent from web content to native Android features: embedded web view
 * management, mail, SMS, dialer, browser and app launching, screen capture, contacts, camera
 * preview and picker, audio recording, vibration, sound and messages. Each execute call parses its
 * arguments as a JSON object or array, depending on the action, and resolves a Context through
 * resolveContext. It then does the work and answers through the callback context with a status or
 * result. Camera previews live in CameraPreviewManager, keyed by web view id, so
 * captureImageRequest must run before captureImage can take a picture. The audio timing fields and
 * the shared MediaPlayer keep state between calls, and onDestroy releases the player.
 */
package com.cydenia.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cydenia.util.NoticeCenter;
import com.cydenia.util.IoUtils;
import com.cydenia.DisplayHelper;
import com.cydenia.AppInfo;
import com.cydenia.AudioCapture;
import com.cydenia.CameraPreviewManager;
import com.cydenia.CameraPreview;
import com.cydenia.CaptureActivity;
import com.cydenia.WebViewManager;
import com.cydenia.CoreWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CydeNiaUIManagerPlugin extends CydeNiaPlugin {
    
    /**
     * Uses the context registered for the requested web view id when there is one. Otherwise it
     * falls back to the context of the view held by the container of the calling web view, whose
     * id comes from the callback context.
     */
    private static Context resolveContext(String callbackContextKey, String webViewId) {
        return WebViewManager.hasContext(webViewId)
            ? WebViewManager.getContext(webViewId)
            : WebViewManager.getContainer(callbackContextKey).getView().getContext();
    }

    /**
     * Time in milliseconds of the last accepted captureAudio request. It starts at -1, so the
     * first request passes the interval check: the current time minus -1 is always greater than
     * the initial interval of 0.
     */
    private long lastCaptureTime = -1;
    /**
     * Duration of the last accepted recording, which is also the minimum gap before another
     * recording is accepted. Example: a 3000 ms recording accepted at t=10000 causes later
     * requests to be refused until the clock passes 13000.
     */
    private int captureIntervalMs = 0;

    /**
     * Dispatches on the action string through one if/else chain, and unknown actions get
     * STATUS_INVALID_ACTION. Most branches answer exactly once. openCamera and openImagePicker
     * send nothing here; they pass the callback to the launched activity in the intent extras, so
     * that activity replies instead. Any exception thrown by parsing or by a platform call lands
     * in the catch below.
     */
    @Override
    public final void execute(String action, String args, CydeNiaCallbackContext callbackContext) {
        // Assigned separately in each branch, because the id that decides the context sits in a
        // different argument slot per action.
        Context context;
        
        try {
            if ("createWebView".equals(action)) {
                JSONObject json = new JSONObject(args);
                // Checking before create leaves an existing web view with the same id untouched,
                // and the caller learns of the clash through STATUS_ALREADY_EXISTS.
                if (WebViewManager.exists(json.getString("webViewId"))) {
                    callbackContext.sendStatus(STATUS_ALREADY_EXISTS);
                    return;
                }

                context = resolveContext(callbackContext.getWebViewId(), json.getString("webViewId"));
                
                // Options are applied before the view is shown, so the first display already uses
                // the requested frame, background and toolbar. Only mode 0 is shown here; any
                // other mode leaves the new container unshown by this branch.
                CoreWebView.Container view = WebViewManager.create(json.getString("webViewId"), json.getInt("mode"));
                applyWebViewOptions(view, json);
                if (json.getInt("mode") == 0) {
                    view.show(context);
                }
                callbackContext.sendStatus(STATUS_OK);
            } else if ("openWebView".equals(action)) {
                JSONObject json = new JSONObject(args);
                
                context = resolveContext(callbackContext.getWebViewId(), json.getString("webViewId"));
                WebViewManager.open(context, json.getString("webViewId"));
                
                callbackContext.sendStatus(STATUS_OK);
            } else if ("closeWebView".equals(action)) {
                // Arguments are a JSON array whose first element is the web view id.
                JSONArray json = new JSONArray(args);

                WebViewManager.close(json.getString(0));

                callbackContext.sendStatus(STATUS_OK);
            } else if ("removeWebView".equals(action)) {
                JSONArray json = new JSONArray(args);
                WebViewManager.remove(json.getString(0));
                callbackContext.sendStatus(STATUS_OK);
            } else if ("existWebView".equals(action)) {
                JSONArray json = new JSONArray(args);
                boolean isExist = WebViewManager.exists(json.getString(0));
                callbackContext.sendResult(1, isExist);
            } else if ("loadWebView".equals(action)) {
                JSONObject json = new JSONObject(args);
                CoreWebView.Container view = WebViewManager.getContainer(json.getString("webViewId"));
                if (view != null) {
                    // optBoolean yields false when the key is absent, so load notification is
                    // opt-in.
                    boolean loadedCallback = json.optBoolean("loadedCallback");

                    // The callback is registered before loadUrl starts the load, so a load that
                    // finishes quickly can still reach it.
                    view.setLoadedCallback(loadedCallback, callbackContext);
                    view.loadUrl(json.getString("url"));

                    // With a load callback requested, the OK status keeps the callback alive so
                    // the same callback can report the load later; otherwise a plain status ends
                    // it.
                    if (loadedCallback) {
                        callbackContext.sendStatusKeepCallback(STATUS_OK, true);
                    } else {
                        callbackContext.sendStatus(STATUS_OK);
                    }
                } else {
                    callbackContext.sendStatus(STATUS_FAILED);
                }
            } else if ("notice".equals(action)) {
                JSONObject json = new JSONObject(args);
                CoreWebView webView = WebViewManager.getWebView(json.getString("webViewId"));
                if (webView != null) {
                    // The message is run as JavaScript inside the target web view through a
                    // javascript: URL.
                    webView.loadUrl("javascript:" + json.getString("message"));
                    callbackContext.sendStatus(STATUS_OK);
                } else {
                    callbackContext.sendStatus(STATUS_FAILED);
                }
            } else if ("sendNotice".equals(action)) {
                JSONArray json = new JSONArray(args);
                // Arguments are [noticeName, payloadObject], posted through the NoticeCenter
                // singleton.
                NoticeCenter.getInstance().postNotice(json.getString(0), json.getJSONObject(1));
                callbackContext.sendStatus(STATUS_OK);
            } else if ("setWebViewStyle".equals(action)) {
                JSONObject json = new JSONObject(args);
                CoreWebView.Container view = WebViewManager.getContainer(json.getString("webViewId"));
                if (view != null) {
                    json.remove("mode");
                    // applyWebViewOptions always sets rotateMode, using 0 when it is absent, so a
                    // style update without rotateMode resets rotation to 0.
                    applyWebViewOptions(view, json);
                    callbackContext.sendStatus(STATUS_OK);
                } else {
                    callbackContext.sendStatus(STATUS_FAILED);
                }
            } else if ("openMail".equals(action)) {
                JSONObject json = new JSONObject(args);
                context = resolveContext(callbackContext.getWebViewId(), json.getString("webViewId"));

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that
                // may not be an Activity.
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The message/rfc822 type limits the handlers offered to email-capable apps.
                emailIntent.setType("message/rfc822");
                // jsonArrayToStrings returns null for an empty array, so an empty receivers, cc or
                // bcc list puts a null extra.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, jsonArrayToStrings(json.getJSONArray("receivers")));
                emailIntent.putExtra(Intent.EXTRA_CC, jsonArrayToStrings(json.getJSONArray("cc")));
                emailIntent.putExtra(Intent.EXTRA_BCC, jsonArrayToStrings(json.getJSONArray("bcc")));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, json.getString("subject"));
                emailIntent.putExtra(Intent.EXTRA_TEXT, json.getString("content"));
                context.startActivity(emailIntent);
                callbackContext.sendStatus(STATUS_OK);
            } else if ("openSMS".equals(action)) {
                JSONObject json = new JSONObject(args);
                
                context = resolveContext(callbackContext.getWebViewId(), json.getString("webViewId"));
                sendSms(context, json);
                callbackContext.sendStatus(STATUS_OK);
            } else if ("call".equals(action)) {
                JSONObject json = new JSONObject(args);
                
                context = resolveContext(callbackContext.getWebViewId(), json.getString("webViewId"));
                call(context, json);
                callbackContext.sendStatus(STATUS_OK);
            } else if ("openApp".equals(action)) {
                // Arguments are [packageName, webViewId].
                JSONArray json = new JSONArray(args);

                context = resolveContext(callbackContext.getWebViewId(), json.getString(1));
                // getLaunchIntentForPackage gives null for a package that is not installed or has
                // no launcher entry. setFlags then throws, and the action reports STATUS_ERROR.
                Intent i = context.getPackageManager().getLaunchIntentForPackage(json.getString(0));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                callbackContext.sendStatus(STATUS_OK);
            } else if ("openInBrowser".equals(action)) {
                JSONArray json = new JSONArray(args);
                
                context = resolveContext(callbackContext.getWebViewId(), json.getString(1));
                String url = json.getString(0);
                if (!url.contains("http://") && !url.contains("https://")) {
                    url = "http://" + url;
                }
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                // The stock browser is tried first. If it is not installed,
                // ActivityNotFoundException is thrown; clearing the component then lets the system
                // pick any handler for the URL.
                intent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    intent.setComponent(null);
                    context.startActivity(intent);
                }
                callbackContext.sendStatus(STATUS_OK);
            } else if ("screenCapture".equals(action)) {
                JSONObject json = new JSONObject(args);

                context = resolveContext(callbackContext.getWebViewId(), json.getString("webViewId"));
                
                // The cast needs an Activity context; any other context throws ClassCastException
                // and ends in STATUS_ERROR.
                View decorView = ((Activity) context).getWindow().getDecorView();
                // The drawing cache must be enabled and built before getDrawingCache returns a
                // bitmap of the whole window.
                decorView.setDrawingCacheEnabled(true);
                decorView.buildDrawingCache();

                Bitmap bitmap = decorView.getDrawingCache();

                JSONObject frame = json.getJSONObject("frame");
                // The crop rectangle is in window pixels and must lie inside the captured bitmap.
                // Otherwise createBitmap throws and the action reports STATUS_ERROR.
                Bitmap targetBitmap = Bitmap.createBitmap(
                        bitmap, frame.getInt("left"), frame.getInt("top"), frame.getInt("width"), frame.getInt("height"));

                boolean success = false;
                FileOutputStream stream;
                String localPath = json.getString("localPath");
                if (!TextUtils.isEmpty(localPath)) {
                    stream = new FileOutputStream(localPath);
                    // PNG is lossless, so the quality value 80 has no effect.
                    targetBitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
                    IoUtils.closeQuietly(stream);

                    // The media scanner broadcast makes the new file visible to gallery apps.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                            .fromFile(new File(localPath))));
                    decorView.destroyDrawingCache();
                    success = true;
                } else {
                    // With no local path given, the image goes into MediaStore, which returns a
                    // content URI string.
                    String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), targetBitmap, null, null);
                    Uri uri = Uri.parse(url);

                    if (!TextUtils.isEmpty(uri.toString())) {
                        ContentResolver cr = context.getContentResolver();
                        // Queries the inserted row for its DATA column to get the file path that
                        // the scanner broadcast needs.
                        Cursor cursor = cr.query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            localPath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                        }
                        IoUtils.closeQuietly(cursor);
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .parse("file://" + localPath)));
                        success = true;
                    }
                    decorView.destroyDrawingCache();
                }
                // The outcome is STATUS_FAILED only when the MediaStore URI string is empty.
                callbackContext.sendStatus(success ? STATUS_OK : STATUS_FAILED);
            } else if ("getAddressBook".equals(action)) {
                JSONArray json = new JSONArray(args);
                
                context = resolveContext(callbackContext.getWebViewId(), json.getString(1));
                
                // The permission is checked for the app's own package before reading contacts, and
                // STATUS_FAILED is reported when it is not granted.
                if (context.getPackageManager().checkPermission(Manifest.permission.READ_CONTACTS, AppInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
                    callbackContext.sendResult(1, readContacts(context));
                } else {
                    callbackContext.sendStatus(STATUS_FAILED);
                }
            } else if ("writeToAddressBook".equals(action)) {
                // Arguments are [arrayOfContacts, webViewId], where each contact is an object with
                // name and phoneNumber.
                JSONArray json = new JSONArray(args);
                
                context = resolveContext(callbackContext.getWebViewId(), json.getString(1));
                
                if (context.getPackageManager().checkPermission(Manifest.permission.WRITE_CONTACTS, AppInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
                    writeContacts(context, json.getJSONArray(0));
                    callbackContext.sendStatus(STATUS_OK);
                } else {
                    callbackContext.sendStatus(STATUS_FAILED);
                }
            } else if ("openCamera".equals(action)) {
                JSONArray json = new JSONArray(args);
                
                context = resolveContext(callbackContext.getWebViewId(), json.getString(1));
                
                Intent intent = new Intent(context, CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("operation_type", "capture_picture");
                // The callback context travels in the intent extras, so CaptureActivity delivers
                // the result. No status is sent from this branch.
                intent.putExtra("callback", callbackContext);
                intent.putExtra("photo_path", json.getString(0));
                context.startActivity(intent);
            } else if ("captureImageRequest".equals(action)) {
                JSONObject json = new JSONObject(args);
                context = resolveContext(callbackContext.getWebViewId(), json.getString("webViewId"));
                
                // Without the camera permission the request fails at once and no preview is
                // created.
                if (context.getPackageManager().checkPermission(Manifest.permission.CAMERA, AppInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
                    String handleID = json.getString("webViewId");
                    JSONObject frame = json.getJSONObject("frame");
                    int top = frame.getInt("top");
                    int left = frame.getInt("left");
                    int width = frame.getInt("width");
                    int height = frame.getInt("height");
                    // A position of 1 is accepted only when the device has a front camera.
                    int mode = json.getInt("position");

                    CoreWebView webView = WebViewManager.getWebView(handleID);
                    CameraPreview capture = CameraPreviewManager.get(handleID);
                    // Only one preview may exist per web view id; a second request gets
                    // STATUS_UNAVAILABLE until closeCapture removes the first.
                    if (capture == null) {
                        capture = CameraPreviewManager.create(context, handleID, top, left, width, height);
                        // The preview is created first and then removed again if the web view is
                        // missing or a front camera is required but absent. This leaves no stale
                        // entry in CameraPreviewManager.
                        if (webView == null || mode == 1 && !CameraPreview.hasFrontCamera()) {
                            CameraPreviewManager.remove(handleID);
                            callbackContext.sendStatus(STATUS_UNAVAILABLE);
                        } else {
                            capture.setPosition(mode);
                            // The frame becomes margins inside a FrameLayout.LayoutParams, so top
                            // and left are offsets within the web view's parent.
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                            layoutParams.topMargin = top;
                            layoutParams.leftMargin = left;
                            ((ViewGroup) webView.getParent()).addView(capture, 0, layoutParams);
                            // Adding the preview at child index 0 draws it before, and therefore
                            // beneath, the web view and its siblings.
                            capture.startPreview();
                            callbackContext.sendStatus(STATUS_OK);
                        }
                    } else {
                        callbackContext.sendStatus(STATUS_UNAVAILABLE);
                    }
                } else {
                    callbackContext.sendStatus(STATUS_FAILED);
                }
            } else if ("captureImage".equals(action)) {
                // Arguments are [webViewId, operation, picturePath]. Operation 1 takes a picture,
                // 2 closes the preview, and any other value is answered with STATUS_UNAVAILABLE.
                JSONArray json = new JSONArray(args);
                context = resolveContext(callbackContext.getWebViewId(), json.getString(0));
                
                int operation = json.getInt(1);
                final String handleID = json.getString(0);
                if (operation == 1) {
                    CameraPreview capture = CameraPreviewManager.get(handleID);
                    if (capture != null) {
                        capture.setPicturePath(json.getString(2));
                        capture.takePicture();
                        // When the picture completes, the listener tears the preview down through
                        // closeCapture and then reports success or STATUS_ERROR. So a preview is
                        // used for one picture only.
                        capture.setCaptureListener(new CameraPreview.CaptureListener() {
                            @Override
                            public void onCaptured(boolean success) {
                                closeCapture(handleID);
                                callbackContext.sendStatus(success ? STATUS_OK : STATUS_ERROR);
                            }
                        });
                    } else {
                        callbackContext.sendStatus(STATUS_UNAVAILABLE);
                    }
                } else if (operation == 2) {
                    closeCapture(handleID);
                    callbackContext.sendStatus(STATUS_OK);
                } else {
                    callbackContext.sendStatus(STATUS_UNAVAILABLE);
                }
            } else if ("openImagePicker".equals(action)) {
                JSONArray json = new JSONArray(args);
                
                context = resolveContext(callbackContext.getWebViewId(), json.getString(1));
                
                // The picker activity class comes from WebViewManager and receives the same extras
                // as openCamera, with a different operation type.
                Intent intent = new Intent(context, WebViewManager.pickerActivityClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("operation_type", "picker_picture");
                intent.putExtra("callback", callbackContext);
                intent.putExtra("photo_path", json.getString(0));
                context.startActivity(intent);
            } else if ("captureAudio".equals(action)) {
                JSONArray json = new JSONArray(args);

                context = resolveContext(callbackContext.getWebViewId(), json.getString(0));
                if (context.getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, AppInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
                    // Refuse a new recording while the previous one may still be running
                    if (System.currentTimeMillis() - lastCaptureTime > captureIntervalMs) {
                        // Arguments are [webViewId, durationMs, value passed on to AudioCapture].
                        // The duration becomes the new blocking interval for the next request.
                        captureIntervalMs = json.getInt(1);
                        lastCaptureTime = System.currentTimeMillis();
                        new AudioCapture(captureIntervalMs, json.getDouble(2), callbackContext).start();
                    } else {
                        callbackContext.sendStatus(STATUS_UNAVAILABLE);
                    }
                } else {
                    callbackContext.sendStatus(STATUS_FAILED);
                }
            } else if ("hasStatusBar".equals(action)) {
                JSONArray json = new JSONArray(args);
                
                context = resolveContext(callbackContext.getWebViewId(), json.getString(0));
                // Arguments are [webViewId]; the result is the boolean from DisplayHelper.
                callbackContext.sendResult(1, DisplayHelper.hasStatusBar(context));
            } else if ("getWebViewFrame".equals(action)) {
                JSONArray json = new JSONArray(args);
                
                CoreWebView webView = WebViewManager.getWebView(json.getString(0));
                if (webView != null) {
                    JSONObject framejson = new JSONObject();
                    Rect frame = webView.getFrame();
                    // The Rect is reported as left, top, width and height, the same keys used by
                    // the frame option in applyWebViewOptions.
                    framejson.put("left", frame.left);
                    framejson.put("top", frame.top);
                    framejson.put("width", frame.width());
                    framejson.put("height", frame.height());
                    callbackContext.sendResult(1, framejson);
                } else {
                    callbackContext.sendStatus(STATUS_FAILED);
                }
            } else if ("setCloseFunction".equals(action)) {
                JSONArray json = new JSONArray(args);
                
                CoreWebView.Container wv = WebViewManager.getContainer(json.getString(0));
                if (wv != null) {
                    // Arguments are [webViewId, closeFunction]. The string is stored on the
                    // container as given.
                    wv.setCloseFunction(json.getString(1));
                    callbackContext.sendStatus(STATUS_OK);
                } else {
                    callbackContext.sendStatus(STATUS_FAILED);
                }
            } else if ("isWebViewVisible".equals(action)) {
                JSONArray json = new JSONArray(args);
                CoreWebView webView = WebViewManager.getWebView(json.getString(0));
                callbackContext.sendResult(1, webView.isWebViewVisible());
            } else if ("deviceVibration".equals(action)) {
                JSONArray json = new JSONArray(args);
                context = resolveContext(callbackContext.getWebViewId(), null);
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // The argument is in seconds and is converted to milliseconds, truncating: 0.5
                // becomes 500 ms.
                v.vibrate((long) (json.getDouble(0) * 1000));
                callbackContext.sendStatus(STATUS_OK);
            } else if ("playSound".equals(action)) {
                JSONArray json = new JSONArray(args);
                // No id is given, so this resolves the calling web view's container context.
                context = resolveContext(callbackContext.getWebViewId(), null);

                // A single player is created lazily and reused across calls; onDestroy releases
                // it.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                // A running sound is stopped, so a new playSound call replaces the current sound
                // rather than overlapping it.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // A player that finished or failed must be reset before a new data source
                mediaPlayer.reset();
                mediaPlayer.setDataSource(json.getString(0));
                // prepare is synchronous, so execute blocks until the source at the given path or
                // URL is ready. A failure to load surfaces as STATUS_ERROR.
                mediaPlayer.prepare();
                mediaPlayer.start();
                callbackContext.sendStatus(STATUS_OK);
            }  else if ("showMsg".equals(action)) {
                JSONArray json = new JSONArray(args);
                context = resolveContext(callbackContext.getWebViewId(), json.getString(2));
                String message = json.getString(0);
                int type = json.getInt(1);
                // Arguments are [message, type, webViewId]. Type 2 shows a dialog, type 3 a long
                // toast, and any other value only writes the message to the log.
                switch (type) {
                    case 2:
                        new AlertDialog.Builder(context).setMessage(message).show();
                        break;
                    case 3:
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Log.i("", message);
                        break;
                }
                callbackContext.sendStatus(STATUS_OK);
            } else {
                callbackContext.sendStatus(STATUS_INVALID_ACTION);
            }
            
        } catch (Exception e) {
            // Any parse error, missing key, missing view or platform exception in a branch ends
            // here with a single STATUS_ERROR reply.
            callbackContext.sendStatus(STATUS_ERROR);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
    }
    
    /**
     * Stops and releases the shared player and clears the field, so a later playSound would build
     * a fresh one.
     */
    @Override
    public final void onDestroy() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    private MediaPlayer mediaPlayer;

    /**
     * Releases the camera, detaches the preview from its parent if attached and drops it from the
     * manager. It does nothing when no preview exists for the id.
     */
    private static void closeCapture(String handleID) {
        CameraPreview capture = CameraPreviewManager.get(handleID);
        if (capture != null) {
            capture.release();
            if (capture.getParent() != null) {
                ((ViewGroup) capture.getParent()).removeView(capture);
            }
            CameraPreviewManager.remove(handleID);
        }
    }
    
    /**
     * Queries all contact ids, then reads each contact's data rows and keeps DATA1 of the name row
     * as "name" and of the phone row as "phoneNumber". When a contact has several phone rows, each
     * overwrites the last, so only the final number is kept. A contact with no data rows is left
     * out; a missing name or phone leaves that key absent.
     */
    private static JSONArray readContacts(Context context) throws JSONException {
        JSONArray addressBook = new JSONArray();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(Contacts.CONTENT_URI, new String[]{Contacts._ID}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                JSONObject contact = new JSONObject();
                int contactId = cursor.getInt(0);
                Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
                // Appending the data directory to the contact URI restricts the query to that
                // contact's rows.
                uri = Uri.withAppendedPath(uri, Contacts.Data.CONTENT_DIRECTORY);
                Cursor cursor2 = cr.query(uri, new String[]{Data.DATA1, Data.MIMETYPE}, null, null, null);
                if (cursor2 != null && cursor2.moveToFirst()) {
                    int mimeTypeColumn = cursor2.getColumnIndex(Data.MIMETYPE);
                    int data1Column = cursor2.getColumnIndex(Data.DATA1);

                    do {
                        String mimeType = cursor2.getString(mimeTypeColumn);
                        if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            contact.put("name", cursor2.getString(data1Column));
                        } else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            contact.put("phoneNumber", cursor2.getString(data1Column));
                        }
                    } while (cursor2.moveToNext());
                    addressBook.put(contact);
                }
                // Each per-contact cursor is closed inside the loop, before the next contact is
                // read.
                IoUtils.closeQuietly(cursor2);
            } while (cursor.moveToNext());
        }
        IoUtils.closeQuietly(cursor);
        return addressBook;
    }

    /**
     * Each contact gets its own batch: a raw contact insert followed by a name row and a mobile
     * phone row. Contacts written before a failing one stay saved. A missing name or phoneNumber
     * throws while the batch is being built, before it is applied.
     */
    private static void writeContacts(Context context, JSONArray array) throws JSONException, RemoteException, OperationApplicationException {
        int length = array.length();
        ContentResolver cr = context.getContentResolver();
        for (int i = 0; i < length; i++) {
            JSONObject contact = array.getJSONObject(i);
            if (contact != null) {
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                // A raw contact with no account name is stored as a local device contact.
                ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                        .withValue(RawContacts.ACCOUNT_NAME, null).build());
                // The back reference to index 0 fills RAW_CONTACT_ID with the id produced by the
                // first insert in the same batch.
                ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                        .withValue(Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(StructuredName.GIVEN_NAME, contact.getString("name")).build());
                ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                        .withValue(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Phone.NUMBER, contact.getString("phoneNumber"))
                        .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
                cr.applyBatch(ContactsContract.AUTHORITY, ops);
            }
        }
    }

    /**
     * Every option is optional except rotateMode, which is always set and defaults to 0. Frames
     * are passed as top, left, width, height, in that order.
     */
    private static void applyWebViewOptions(CoreWebView.Container view, JSONObject json) throws JSONException {
        view.setRotateMode(json.optInt("rotateMode", 0));

        if (json.has("background")) {
            JSONArray bgjson = json.getJSONArray("background");
            // Background is [red, green, blue, alpha], with channels 0..255 and alpha 0..1 scaled
            // to 0..255 and truncated. For example, [255, 0, 0, 0.5] gives alpha 127.
            view.setBackgroundColor(Color.argb((int) (bgjson.getDouble(3) * 255),
                    bgjson.getInt(0),
                    bgjson.getInt(1),
                    bgjson.getInt(2)));
        }
        if (json.has("frame")) {
            JSONObject frame = json.getJSONObject("frame");
            view.setFrame(frame.getInt("top"), frame.getInt("left"), frame.getInt("width"), frame.getInt("height"));
        }

        if (json.has("contentSize")) {
            JSONObject size = json.getJSONObject("contentSize");
            view.setContentSize(size.getInt("width"), size.getInt("height"));
        }

        if (json.has("closeBtn")) {
            JSONObject closeBtn = json.getJSONObject("closeBtn");
            view.setCloseButtonFrame(closeBtn.getInt("top"), closeBtn.getInt("left"), closeBtn.getInt("width"), closeBtn.getInt("height"));
        }
        
        // toolBar
        if (json.has("toolBar")) {
            JSONArray items = json.getJSONArray("toolBar");
            // The toolbar items are copied in order into a string array for the container.
            String[] array = new String[items.length()];
            for (int i = 0, il = array.length ; i < il ; i++) {
                array[i] = items.getString(i);
            }
            view.setToolBarItems(array);
        }
        
        if (json.has("canScroll")) {
            view.setCanScroll(json.getInt("canScroll"));
        }

        if (json.has("showProgress")) {
            view.setShowProgress(json.getBoolean("showProgress"));
        }
    }
        
    /**
     * Returns null for a null or empty array, otherwise a same-length copy of the elements as
     * strings.
     */
    private static String[] jsonArrayToStrings(JSONArray jsonArray) throws JSONException {
        String[] strings = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            int length = jsonArray.length();
            strings = new String[length];
            for (int i = 0; i < length; i++) {
                strings[i] = jsonArray.getString(i);
            }
        }
        return strings;
    }

    /**
     * With CALL_PHONE granted, ACTION_CALL places the call directly. Otherwise ACTION_DIAL opens
     * the dialer with the number filled in for the user to confirm.
     */
    private void call(Context context, JSONObject json) throws JSONException {
        Intent intent;
        if (context.getPackageManager().checkPermission(Manifest.permission.CALL_PHONE, AppInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
            intent = new Intent(Intent.ACTION_CALL);
        } else {
            intent = new Intent(Intent.ACTION_DIAL);
        }
        Uri uri = Uri.parse("tel:" + json.getString("telNumber"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Builds an smsto: URI with recipients joined by ';' and passes the message text as the
     * sms_body extra. For example, ["123", "456"] gives "smsto:123;456".
     */
    private void sendSms(Context context, JSONObject json) throws JSONException {
        String[] receivers = jsonArrayToStrings(json.getJSONArray("receivers"));
        StringBuilder uri = new StringBuilder();
        uri.append("smsto:");
        // An empty receivers array gives null from jsonArrayToStrings, so an empty array is used
        // and the URI stays "smsto:".
        for (String receiver : receivers != null ? receivers : new String[0]) {
            uri.append(receiver).append(";");
        }
        // Trims the trailing separator only when at least one recipient was appended, since
        // "smsto:" itself contains no ';'.
        if (uri.indexOf(";") > 0) {
            uri.delete(uri.length() - 1, uri.length());
        }
        Uri smsUri = Uri.parse(uri.toString());
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(smsUri);
        intent.putExtra("sms_body", json.getString("content"));
        context.startActivity(intent);
    }
}
