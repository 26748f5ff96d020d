/*
 * Stand-in for the CydeNia engine's camera preview, served nowhere; the device's camera is not
 * rebuilt: the preview is a plain grey view, and a picture is a blank image written to the given path.
 */
package com.cydenia;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cydenia.util.IoUtils;

import java.io.FileOutputStream;
import java.io.IOException;

public class CameraPreview extends View {

	public interface CaptureListener {
		void onCaptured(boolean success);
	}

	private final int mWidth;
	private final int mHeight;
	private String mPicturePath;
	private CaptureListener mCaptureListener;

	public CameraPreview(Context context, int width, int height) {
		super(context);
		setBackgroundColor(0xFF607D8B);
		mWidth = width;
		mHeight = height;
	}

	public static boolean hasFrontCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return true;
			}
		}
		return false;
	}

	/** 0: the back camera, 1: the front one. */
	public void setPosition(int position) {
	}

	public void startPreview() {
	}

	public void setPicturePath(String path) {
		mPicturePath = path;
	}

	public void setCaptureListener(CaptureListener listener) {
		mCaptureListener = listener;
	}

	/** Writes the picture, then tells the capture listener, as the camera's callback would. */
	public void takePicture() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean success = writeBlankPicture(mPicturePath, mWidth, mHeight);
				if (mCaptureListener != null) {
					mCaptureListener.onCaptured(success);
				}
			}
		});
	}

	public void release() {
	}

	static boolean writeBlankPicture(String path, int width, int height) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			return false;
		} finally {
			IoUtils.closeQuietly(out);
		}
	}
}
