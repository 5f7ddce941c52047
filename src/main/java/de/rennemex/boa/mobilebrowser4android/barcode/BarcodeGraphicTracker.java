/*
 * Forwards the first barcode with a non-empty raw value to the capture delegate, then calls onDone
 * and drops the delegate so later updates from the same tracker are ignored. Each tracker holds
 * its own reference, so separate trackers can each report once.
 */
package de.rennemex.boa.mobilebrowser4android.barcode;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import de.rennemex.boa.mobilebrowser4android.utility.BarcodeCaptureDelegate;
import de.rennemex.boa.mobilebrowser4android.utility.StringUtils;

class BarcodeGraphicTracker extends Tracker<Barcode> {
	private BarcodeCaptureDelegate mBarcodeCapture;
	BarcodeGraphicTracker(BarcodeCaptureDelegate barcodeCapture) {
		this.mBarcodeCapture = barcodeCapture;
	}
	@Override
	public void onUpdate(Detector.Detections<Barcode> detections, Barcode barcode) {
		if (mBarcodeCapture != null && barcode != null) {
			
			if(!StringUtils.IsNullOrEmpty(barcode.rawValue)){
				mBarcodeCapture.DoBarcodeCaptured(barcode);
				onDone();
				mBarcodeCapture = null;
			}
		}
	}
}
