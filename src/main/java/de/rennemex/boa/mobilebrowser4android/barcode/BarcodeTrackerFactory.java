/*
 * Gives each barcode the multiprocessor starts tracking its own BarcodeGraphicTracker, all sharing
 * the single delegate passed to the constructor; a null delegate yields trackers that report
 * nothing.
 */
package de.rennemex.boa.mobilebrowser4android.barcode;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import de.rennemex.boa.mobilebrowser4android.utility.BarcodeCaptureDelegate;

public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
	private BarcodeCaptureDelegate mBarcodeCapture;

	public BarcodeTrackerFactory(BarcodeCaptureDelegate barcodeCapture) {
		this.mBarcodeCapture = barcodeCapture;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Tracker<Barcode> create(Barcode barcode) {
		return new BarcodeGraphicTracker(mBarcodeCapture);
	}
}
