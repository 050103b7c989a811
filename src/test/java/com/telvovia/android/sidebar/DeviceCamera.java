package com.telvovia.android.sidebar;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The device's camera, as the host gives it: Robolectric's camera, which focuses at once and
 * whose shutter hands over a real JPEG.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    @RealObject
    private Camera camera;

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        callback.onAutoFocus(true, camera);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        jpeg.onPictureTaken(jpeg(640, 480), camera);
    }

    /** The surface of a shown preview is laid out and created, as the device does it. */
    public static void surfaceShown(android.view.SurfaceView view) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
        }
    }

    /** A plain JPEG of the given size. */
    public static byte[] jpeg(int width, int height) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
