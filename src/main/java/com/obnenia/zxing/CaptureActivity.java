/*
 * Scans a QR code from the camera preview. The camera opens in onResume, preview starts once both
 * camera and surface exist, and frames are requested one at a time through a one-shot callback.
 * Each frame's luminance plane goes to a MultiFormatReader limited to QR codes; a miss re-arms the
 * callback, and a hit returns the text and finishes. mHasSurface, mPreviewing and mDone guard
 * these paths, since surface and lifecycle callbacks can arrive in either order, and onPause
 * releases the camera.
 */
package com.obnenia.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.melvavel.app.R;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫描二维码：打开摄像头预览，逐帧用 zxing 解码。
 * 解出第一个文本后 setResult(1, "resultString") 并关闭。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CaptureActivity";

	private Camera mCamera;
	private SurfaceHolder mHolder;
	private boolean mHasSurface = false;
	private boolean mPreviewing = false;
	/**
	 * Set on the first decoded text, so any frame arriving before finish takes effect is ignored.
	 */
	private boolean mDone = false;
	private MultiFormatReader mReader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_capture);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		// TRY_HARDER spends more time per frame in exchange for accuracy.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		mReader = new MultiFormatReader();
		mReader.setHints(hints);

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		mHolder = surfaceView.getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // 4.0 以下需要

		findViewById(R.id.open_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
		// On a resume after a pause the surface may already exist, and surfaceCreated will not
		// come again to start preview.
		if (mHasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		// Releases before the superclass call so the camera is freed while the activity is paused.
		releaseCamera();
		super.onPause();
	}

	/************** SurfaceHolder.Callback **************/
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (!mPreviewing) {
			startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
		stopPreview();
	}

	/************** Camera.PreviewCallback **************/
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mDone) {
			return;
		}
		if (camera == null) {
			camera = mCamera;
		}
		String text = null;
		try {
			Camera.Size size = camera.getParameters().getPreviewSize();
			text = decode(data, size.width, size.height);
		} catch (RuntimeException e) {
			Log.e(TAG, "preview frame: " + e);
		}
		if (text != null) {
			mDone = true;
			Intent intent = new Intent();
			intent.putExtra("resultString", text);
			// Result code 1 with the extra resultString carries the text back to the caller.
			setResult(1, intent);
			finish();
			return;
		}
		// 这一帧没有二维码，等下一帧
		try {
			if (camera != null) {
				// One-shot callbacks fire once, so the next frame is delivered only if this is
				// re-armed.
				camera.setOneShotPreviewCallback(this);
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "next frame: " + e);
		}
	}

	// NV21 帧的亮度平面即前 width*height 字节
	private String decode(byte[] data, int width, int height) {
		// Rejects frames shorter than the luminance plane; for example, 640x480 needs at least
		// 307200 bytes.
		if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
					0, 0, width, height, false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			Result result = mReader.decodeWithState(bitmap);
			return result.getText();
		} catch (ReaderException e) {
			return null; // 没找到、校验或格式错误：当作没有二维码
		} finally {
			// Clears reader state after every attempt, so each frame is decoded on its own.
			mReader.reset();
		}
	}

	/************** 摄像头 **************/
	private void openCamera() {
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "Camera.open: " + e);
			mCamera = null;
		}
	}

	private void startPreview() {
		if (mCamera == null || !mHasSurface || mPreviewing) {
			return;
		}
		try {
			// Rotates only the on-screen preview; frame bytes still arrive in sensor orientation,
			// which decode uses as they are.
			mCamera.setDisplayOrientation(90); // 竖屏
			// setPreviewDisplay must come before startPreview for frames to be shown on the
			// surface.
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
			mPreviewing = true;
			// Armed after preview starts; this is the first frame request.
			mCamera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			Log.e(TAG, "startPreview: " + e);
		}
	}

	private void stopPreview() {
		if (mCamera == null || !mPreviewing) {
			return;
		}
		try {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
		} catch (RuntimeException e) {
			Log.e(TAG, "stopPreview: " + e);
		}
		mPreviewing = false;
	}

	private void releaseCamera() {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
		} catch (RuntimeException e) {
			Log.e(TAG, "release: " + e);
		}
		mCamera = null;
		// Reset so the next onResume can start preview again on the reopened camera.
		mPreviewing = false;
	}
}
