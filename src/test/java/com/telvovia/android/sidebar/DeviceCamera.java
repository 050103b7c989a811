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
    /** What the shutter hands over next. */
    public static byte[] picture;
    /**
     * The Camera this shadow is attached to, handed back to each callback.
     */
    @RealObject
    private Camera camera;

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        // Reports success at once on the calling thread, so focus-then-shoot code runs straight
        // through.
        callback.onAutoFocus(true, camera);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // Only the JPEG callback runs; shutter and raw are skipped. A picture not set first is
        // delivered as null.
        jpeg.onPictureTaken(picture, camera);
    }

    /** The surface of a shown preview is laid out and created, as the device does it. */
    public static void surfaceShown(android.view.SurfaceView view) {
        // The looper runs first, so the view is laid out and surfaceChanged reports its real width
        // and height.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
        }
    }

    /** A width x height JPEG whose EXIF orientation tag (0 for none) says how to turn it upright. */
    public static byte[] jpeg(int width, int height, int orientation) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A new image's pixels are all zero, so it is black; only its size and orientation
            // vary.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
            byte[] plain = out.toByteArray();
            // Orientation 0 returns the plain JPEG with no EXIF segment at all.
            if (orientation == 0) return plain;
            // APP1 "Exif": a little-endian TIFF header and IFD0 with the one tag 274 (SHORT)
            byte[] app1 = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'I', 'I', 42, 0, 8, 0, 0, 0,
                1, 0, 0x12, 0x01, 3, 0, 1, 0, 0, 0, (byte) orientation, 0, 0, 0, 0, 0, 0, 0};
            ByteArrayOutputStream with = new ByteArrayOutputStream();
            // The segment goes right after the two-byte start of image marker, where readers look
            // for APP1.
            with.write(plain, 0, 2);
            with.write(app1);
            with.write(plain, 2, plain.length - 2);
            return with.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
