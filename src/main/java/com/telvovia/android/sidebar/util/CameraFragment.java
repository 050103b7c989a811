package com.telvovia.android.sidebar.util;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.R;

import java.io.IOException;
import java.util.List;

/**
 * Hosts a camera preview in a SurfaceView clipped by a FrameLayout, captures a JPEG and hands the
 * recoded image to an ImageSender. setUpCamera must run after the view exists, since it calls
 * getView().
 */
public class CameraFragment extends Fragment {
	private static final String TAG = "CameraFragment";
	private ImageSender listener;

	protected SurfaceView cameraView;
	protected FrameLayout cameraFrame;

	private int maxWidth = 1024;
	private int maxHeight = 1024;
	private int imageQuality = 75;
	/**
	 * Camera indices stay -1 until setUpCamera finds a camera; -1 for activeCameraIndex means no
	 * camera is available.
	 */
	private int rearCameraIndex = -1;
	private int frontCameraIndex = -1;
	private int activeCameraIndex = -1;
	private SurfaceHolder cameraHolder;
	Camera activeCamera;
	/**
	 * Offsets of the visible frame inside the larger preview surface, kept so captured pictures
	 * can be cropped to what the user saw.
	 */
	private int frameX, frameY;
	private int previewWidth, previewHeight;
	private int rotation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.camera, container, false);
	}

	/**
	 * Requires the fragment's view to be inflated, because getView() is dereferenced. Picks the
	 * camera index and attaches the surface callback that opens the camera again once the surface
	 * exists (the frame is measured by then) and starts the preview once the surface is sized.
	 */
	public void setUpCamera(int maxWidth, int maxHeight, int imageQuality,
			boolean useRearCamera, ImageSender listener) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.imageQuality = imageQuality;

		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		Log.d(TAG, "available camera count: " + cameraCount);

		for(int i = 0; i < cameraCount; ++i) {
			Camera.getCameraInfo(i, cameraInfo);

			// The last camera found for each facing is used
			if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				rearCameraIndex = i;
				Log.d(TAG, "found a rear facing camera");
			} else if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				frontCameraIndex = i;
				Log.d(TAG, "found a front facing camera");
			} else {
				Log.d(TAG, "found a camera facing: " + cameraInfo.facing);
			}
		}
		// If there's just one camera, use that one for both front and rear
		if(rearCameraIndex == -1) {
			// With a single camera both indices end up equal, which is what hasTwoCameras relies
			// on; with no camera both stay -1.
			rearCameraIndex = frontCameraIndex;
		}
		if(frontCameraIndex == -1) {
			frontCameraIndex = rearCameraIndex;
		}

		if(useRearCamera) {
			activeCameraIndex = rearCameraIndex;
		} else {
			activeCameraIndex = frontCameraIndex;
		}

		cameraFrame = (FrameLayout)getView().findViewById(R.id.camera_frame);
		cameraView = (SurfaceView)getView().findViewById(R.id.camera_surface);
		cameraHolder = cameraView.getHolder();
		cameraHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		cameraHolder.addCallback(new CameraSurfaceCallback(this));

		this.listener = listener;
	}

	public boolean hasAnyCameras() {
		return activeCameraIndex != -1;
	}

	/**
	 * False both for a single camera and for no camera, since in each case the two indices are
	 * equal.
	 */
	public boolean hasTwoCameras() {
		return rearCameraIndex != frontCameraIndex;
	}

	public boolean usingRearCamera() {
		return activeCameraIndex == rearCameraIndex;
	}

	/**
	 * Only meaningful with two cameras; with one camera the index stays the same and the same
	 * camera is reopened. A camera that did not open shows no preview.
	 */
	public void toggleCamera() {
		// Switch to the other camera
		activeCameraIndex = activeCameraIndex == frontCameraIndex ? rearCameraIndex : frontCameraIndex;
		activateCamera();
		startPreview();
	}

	@Override
	public void onPause() {
		super.onPause();
		if(activeCamera != null) {
			activeCamera.stopPreview();
			activeCamera.release();
			activeCamera = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(activeCamera == null) {
			activateCamera();
		}
	}

	/**
	 * Releases any open camera before opening the chosen one, because a camera can be held by only
	 * one client at a time.
	 */
	public void activateCamera() {
		if(activeCameraIndex != -1) {
			if(activeCamera != null) {
				activeCamera.stopPreview();
				activeCamera.release();
			}
			activeCamera = null;

			// Used when camera info cannot be read; 90 is a common sensor mounting angle.
			int cameraOrientation = 90;
			boolean frontFacing = false;
			try {
				activeCamera = Camera.open(activeCameraIndex);
			} catch(RuntimeException x) {
				Log.e(TAG, "Camera failed to open" + x);
			}
			// Determine if the chosen camera is front-facing
			if(activeCamera != null) {
				try {
					Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
					Camera.getCameraInfo(activeCameraIndex, cameraInfo);
					frontFacing = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
					cameraOrientation = cameraInfo.orientation;
				} catch(RuntimeException x) {
					Log.e(TAG, "Failed to get camera info" + x);
				}
			}

			// Fall back to the default camera when the chosen one doesn't open
			if(activeCamera == null) {
				// Camera.open() with no index opens the first back-facing camera, or returns null
				// when there is none. In that case frontFacing stays false and the orientation
				// default of 90 applies. If it fails too, no camera is active.
				try {
					activeCamera = Camera.open();
				} catch(RuntimeException x) {
					Log.e(TAG, "Default camera failed to open" + x);
				}
			}

			if(activeCamera != null) {
				// Set the orientation on the camera
				rotation = 0;
                switch (getActivity().getWindowManager().getDefaultDisplay().getRotation()) {
					case Surface.ROTATION_0: rotation = 0; break;
					case Surface.ROTATION_90: rotation = 90; break;
					case Surface.ROTATION_180: rotation = 180; break;
					case Surface.ROTATION_270: rotation = 270; break;
                }
				if(frontFacing) {
					// Front camera: add display rotation to sensor orientation, then negate to
					// undo mirroring. Example: orientation 270, display 90 gives 0, then 360 - 0 =
					// 0.
					rotation = ImagePicker.modulo360(cameraOrientation + rotation);
					rotation = ImagePicker.modulo360(360 - rotation);  // compensate the mirror
				} else { // back-facing
					// Back camera: subtract the display rotation. Example: orientation 90, display
					// 0 gives 90.
					rotation = ImagePicker.modulo360(cameraOrientation - rotation + 360);
				}
				activeCamera.setDisplayOrientation(rotation);

				// Set the desired camera size
				Camera.Parameters cameraParams = activeCamera.getParameters();
				List<Camera.Size> sizes = cameraParams.getSupportedPreviewSizes();
				int frameHeight = cameraFrame.getHeight();
				int frameWidth = cameraFrame.getWidth();
				// At 90 or 270 the sensor's width and height are swapped relative to the screen,
				// so sizes are compared after swapping.
				boolean portrait = rotation == 90 || rotation == 270;
				// Starts from the first supported size so a size is still chosen when none covers
				// the frame.
				Camera.Size prettyGoodSize = sizes.get(0);
				previewWidth = portrait ? prettyGoodSize.height : prettyGoodSize.width;
				previewHeight = portrait ? prettyGoodSize.width : prettyGoodSize.height;
				int bestBadness = Integer.MAX_VALUE;
				for(Camera.Size size : sizes) {
					int actualWidth = portrait ? size.height : size.width;
					int actualHeight = portrait ? size.width : size.height;
					// Only sizes at least as large as the frame count, so the preview can always
					// be cropped to fill the frame. Badness is the total excess, for example
					// 1280x720 against a 1080x720 frame scores 200.
					if(actualWidth >= frameWidth && actualHeight >= frameHeight) {
						int badness = actualWidth - frameWidth + (actualHeight - frameHeight);
						if(actualWidth < frameWidth || actualHeight < frameHeight) {
							badness = Integer.MAX_VALUE;  // demerit sizes that are smaller than the desired size
						}
						if(badness <= bestBadness) {  // later sizes win ties
							prettyGoodSize = size;
							previewWidth = actualWidth;
							previewHeight = actualHeight;
							bestBadness = badness;
						}
					}
				}

				// Size the surface and center it within the frame
				FrameLayout.LayoutParams surfaceParams = (FrameLayout.LayoutParams)cameraView.getLayoutParams();
				surfaceParams.width = previewWidth;
				surfaceParams.height = previewHeight;
				// A preview larger than the frame is centred by negative margins. Example: preview
				// 1280 wide and frame 1080 wide give frameX 100, so the margin is -100.
				frameX = (previewWidth - cameraFrame.getWidth()) / 2;
				frameY = (previewHeight - cameraFrame.getHeight()) / 2;
				surfaceParams.leftMargin = -frameX;
				surfaceParams.topMargin = -frameY;
				cameraView.setLayoutParams(surfaceParams);
				cameraFrame.requestLayout();
				Log.d(TAG, "camera sizes: width " + prettyGoodSize.width + ", height " + prettyGoodSize.height
							+ ", previewWidth " + previewWidth + ", previewHeight " + previewHeight
							+ ", frameX " + frameX + ", frameY " + frameY);

				// Use the chosen preview size
				cameraParams.setPreviewSize(prettyGoodSize.width, prettyGoodSize.height);

				cameraParams.setJpegQuality(imageQuality);

				// Above HONEYCOMB_MR2 the rotation is reversed for the front-facing camera
				int sensorRotation = rotation;
				// The picture rotation is negated for the front camera on later API levels;
				// processImage(byte[]) must apply the same rule so the saved image matches the
				// preview.
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
					if(activeCameraIndex == frontCameraIndex) {
						sensorRotation = -rotation;
					}
				}
				cameraParams.setRotation(ImagePicker.modulo360(sensorRotation));

				cameraParams.setPictureFormat(ImageFormat.JPEG);

				continuousFocus(cameraParams);

				// Let the camera configure now that things have been set
				activeCamera.setParameters(cameraParams);

				try {
					// On failure the camera is released and cleared, so later calls such as
					// startPreview and takePicture do nothing.
					activeCamera.setPreviewDisplay(cameraHolder);
				} catch (IOException e) {
					activeCamera.release();
					activeCamera = null;
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void continuousFocus(Camera.Parameters params) {
		List<String> focusModes = params.getSupportedFocusModes();
		// Prefers continuous picture focus, then auto. If neither is supported, the current mode
		// is left unchanged.
		if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} else if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
	}

	public void startPreview() {
		if(activeCamera != null) {
			activeCamera.startPreview();
		}
	}

	public void takePicture() {
		if(activeCamera != null) {
			// The picture is taken only after focusing finishes, whatever the focus result.
			activeCamera.autoFocus(new AutoFocusCaptureListener());
		}
	}

	private class AutoFocusCaptureListener implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean result, final Camera camera) {
			try {
				if(camera != null) {
                    camera.takePicture(null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
							processImage(data);
						}
                    });
				}
			} catch(RuntimeException x) {
				Log.e(TAG, "Camera failed to take picture" + x);
			}
		}
    }

	public void processImage(Uri imageUri) {
		Uri processed;
		try {
			processed = ImagePicker.recodeImage(imageUri, maxWidth, maxHeight, imageQuality, CameraFragment.this.getActivity());
		} catch(OutOfMemoryError x) {
			Application.getInstance().alert(R.string.image_decode_error_memory_title,
					R.string.image_decode_error_memory_text, CameraFragment.this.getActivity());
			startPreview();
			return;
		} catch(IOException x) {
			Application.getInstance().alert(R.string.image_decode_error_title,
					R.string.image_decode_error_text, CameraFragment.this.getActivity());
			startPreview();
			return;
		}
		listener.sendImage(processed);
	}

	/**
	 * Crops the JPEG to the visible frame and rotates it by the sensor rotation minus 90. On
	 * decode failure it alerts the user and restarts the preview so another shot can be taken.
	 */
	void processImage(byte[] data) {
		Uri processed;
		try {
			int sensorRotation = rotation;
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
				if(activeCameraIndex == frontCameraIndex) {
					sensorRotation = -rotation;
				}
			}
			processed = ImagePicker.recodeImage(data, frameX, frameY,
					previewWidth, previewHeight, maxWidth, maxHeight,
					imageQuality, ImagePicker.modulo360(sensorRotation - 90),
					CameraFragment.this.getActivity());
		} catch(OutOfMemoryError x) {
			Application.getInstance().alert(R.string.image_decode_error_memory_title,
					R.string.image_decode_error_memory_text, CameraFragment.this.getActivity());
			startPreview();
			return;
		} catch(IOException x) {
			Application.getInstance().alert(R.string.image_decode_error_title,
					R.string.image_decode_error_text, CameraFragment.this.getActivity());
			startPreview();
			return;
		}
		listener.sendImage(processed);
	}
}
