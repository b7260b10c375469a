// Stand-in for the result callback of the CameraLibrary camera view (com.cjt2325.cameralibrary),
// which no registry here serves; the tree imports it as app.camera. (and listener.)
// CaptureListener.
package app.camera;

import android.graphics.Bitmap;

public interface CaptureListener {
	/** A photo was taken. */
	void onCapture(Bitmap bitmap);

	/** A video was recorded to videoPath; firstFrame is its first picture. */
	void onRecord(String videoPath, Bitmap firstFrame);

	/** The user left the camera view without taking anything. */
	void onCancel();
}
