/*
 * Callback through which barcode trackers hand a detected code to the scanning activity.
 */
package de.rennemex.boa.mobilebrowser4android.utility;

import com.google.android.gms.vision.barcode.Barcode;

public interface BarcodeCaptureDelegate {
	void DoBarcodeCaptured(Barcode barcode);
}
