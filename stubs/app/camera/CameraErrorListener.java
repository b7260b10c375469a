// Stand-in for the error callback of the CameraLibrary camera view (com.cjt2325.cameralibrary),
// which no registry here serves; the tree imports it as app.camera. (and listener.)
// CameraErrorListener.
package app.camera;

public interface CameraErrorListener {
	/** The camera could not be opened or could not take the picture. */
	void onError();

	/** The app lacks a permission the camera view needs. */
	void onPermissionError();
}
