/*
 * Opens the camera, feeds its frames to a barcode detector whose multiprocessor hands each tracked
 * code to DoBarcodeCaptured, and turns a delivered code into either a page to open or a result for
 * the caller. The camera starts from surfaceCreated, or from onRequestPermissionsResult once the
 * camera permission is granted. surfaceDestroyed stops the camera and onDestroy releases it. With
 * a "URL" extra, the raw value is appended to that URL and WebviewActivity opens it; otherwise the
 * value goes back under BARCODE. Either way the activity finishes.
 */
package de.rennemex.boa.mobilebrowser4android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import de.rennemex.boa.mobilebrowser4android.barcode.BarcodeTrackerFactory;
import de.rennemex.boa.mobilebrowser4android.utility.BarcodeCaptureDelegate;

import java.io.IOException;

/**
 * Scannt einen Barcode: mit "URL" wird die WebView mit URL + Barcode geöffnet, sonst geht der
 * gescannte Text als Ergebnis (BARCODE) zurück.
 */
public class BarcodeCaptureActivity extends Activity implements BarcodeCaptureDelegate {
	/**
	 * Extra key under which the scanned text is returned; LoginActivity reads its scan result with
	 * this same key.
	 */
	public static final String BARCODE = "Barcode";
	private SurfaceView preview;
	private CameraSource cameraSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_capture);
		preview = findViewById(R.id.preview);
		BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this).build();
		// MultiProcessor gives each detected barcode its own tracker from BarcodeTrackerFactory,
		// which gets this activity as its BarcodeCaptureDelegate.
		barcodeDetector.setProcessor(new MultiProcessor.Builder<>(new BarcodeTrackerFactory(this)).build());
		cameraSource = new CameraSource.Builder(this, barcodeDetector).setAutoFocusEnabled(true).build();
		preview.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// cameraSource.start needs the surface's holder, so the camera starts here rather
				// than in onCreate.
				startCamera();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				cameraSource.stop();
			}
		});
		// Before Android M the permission comes with the install; from M on, a missing grant is
		// requested here and onRequestPermissionsResult starts the camera once it is given.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
	}

	private void startCamera() {
		try {
			cameraSource.start(preview.getHolder());
		} catch (IOException | SecurityException e) {
			// A missing camera permission shows up as SecurityException; it is only logged, and
			// the grant callback tries again.
			Log.e("BarcodeCaptureActivity", "camera not started", e);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first entry is checked because only CAMERA is requested; an empty array leaves
		// the camera off.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			startCamera();
	}

	@Override
	public void DoBarcodeCaptured(Barcode barcode) {
		// Detections may arrive off the main thread; runOnUiThread moves the intent work and
		// finish onto it.
		runOnUiThread(() -> {
			String url = getIntent().getStringExtra("URL");
			if (url != null) {
				Intent intent = new Intent(this, WebviewActivity.class);
				intent.putExtra("URL", url + barcode.rawValue);
				startActivity(intent);
			} else
				setResult(RESULT_OK, new Intent().putExtra(BARCODE, barcode.rawValue));
			finish();
		});
	}

	@Override
	protected void onDestroy() {
		// gibt auch den Detector frei
		cameraSource.release();
		super.onDestroy();
	}
}
