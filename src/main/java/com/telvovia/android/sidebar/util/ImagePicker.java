/*
 * Picks, copies and re-encodes images through a temp directory that sits on external storage when
 * it is mounted and in the app files directory otherwise. startPickPhotoIntent creates that
 * directory and launches the gallery; parsedImageUri then turns the result into a file URI by
 * copying the picked content into a temp file named by a random UUID. The Uri form of recodeImage
 * downsamples, scales to fit, applies EXIF orientation, writes a new JPEG and deletes the source
 * file. The byte-array form does the same for raw camera data and can also crop to a preview
 * frame.
 */
package com.telvovia.android.sidebar.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.ui.BaseHeaderActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/*
 * An utility class that performs major picking image actions. It is used by 
 * activities and fragments to pick media content and then handle operations with it
 */
public class ImagePicker {
	/**
	 * Log tag for decode and recode messages.
	 */
	private static final String TAG = "ImagePickerHelper";
	
    /**
     * Joined after the package name to form the directory name, e.g. "/" + package +
     * "_temp_images".
     */
    private static final String TEMP_FILE_DIR_NAME = "_temp_images";
    
	/**
	 * parent must be an Activity or a support Fragment; the result comes back with
	 * REQUEST_PICK_FROM_GALLERY. The temp directory is created first so that parsedImageUri has
	 * somewhere to write its copy.
	 */
	public static void startPickPhotoIntent(Context context, Object parent) {
		checkTempDirectory(context);
		Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(parent, pickPhotoIntent, BaseHeaderActivity.REQUEST_PICK_FROM_GALLERY);
	}

	/*
	 * This code grants compatibility with both Activity and Fragment
	 */
	private static void startActivityForResult(Object parent, Intent intent, int requestCode) {
		// For any other parent type nothing is started and no error is raised.
		if (parent instanceof Activity) {
			((Activity) parent).startActivityForResult(intent, requestCode);
		} else if(parent instanceof Fragment) {
			((Fragment) parent).startActivityForResult(intent, requestCode);
		}
	}

	/*
	 * Process result of the ACTION_PICK intent. The picked image is copied into a temp
	 * file whose uri is returned; for other requests the returned data or a previously
	 * saved temp file with the given name is used
	 */
	public static Uri parsedImageUri(int requestCode, Context context, Intent imageReturnedIntent, String tempFileName) {
		Uri imageUri = null;
		File tempFile = null;
		// Gallery picks are copied into the temp directory, so later steps work on a plain file
		// path. A null intent returns null without creating a file.
		if (requestCode == BaseHeaderActivity.REQUEST_PICK_FROM_GALLERY) {
			if (imageReturnedIntent == null) {
				return null;
			}

			imageUri = imageReturnedIntent.getData();

			// Without a caller-supplied name a fresh UUID name is used, so each pick gets its own
			// file.
			if (tempFileName == null) {
				tempFileName = getTempFileName();
			}
			String tempFilePath = getPath(context, tempFileName);
			tempFile = new File(tempFilePath);
			// try-with-resources closes both streams, including when the copy throws.
			try (InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
				FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
				copyStream(inputStream, fileOutputStream);
			} catch (IOException ex) {
				// If the copy fails, the partial copy is deleted and the method returns the
				// original content URI instead of a file URI.
				tempFile.delete();
				tempFile = null;
			}
		} else if (imageReturnedIntent != null && imageReturnedIntent.getData() != null) {
			// For other request codes, a data URI in the result is returned as it is.
			return imageReturnedIntent.getData();
		} else if(tempFileName != null ) {
			// Otherwise the first file whose name contains tempFileName is used, in the order
			// listFiles returns. A missing directory gives null files, and then null is returned.
			File dirWithFile = new File(getDirectory(context));
			File[] files = dirWithFile.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.getName().contains(tempFileName)) {
						tempFile = f;
						break;
					}
				}
			}
		}
		// A copied or found file becomes a file URI. If the copy failed, imageUri still holds the
		// picked content URI.
		if (tempFile != null) {
			imageUri = Uri.fromFile(tempFile);
		}
		return imageUri;
	}

	/**
	 * Helper method to determine the image scale
	 * 
	 * @return the image scale
	 */
	public static int getImageScale(Context context, String fileName, int reqWidth, int reqHeight) {
		
        // context is cast to Activity to reach the window manager, so any other Context type
        // throws ClassCastException.
        WindowManager w = ((Activity) context).getWindowManager();
        Display d = w.getDefaultDisplay();
        int displayWidth = d.getWidth();
        int displayHeight = d.getHeight();
        
        // The request is clamped to the display only when the display is smaller in both
        // dimensions.
        if ((displayWidth < reqWidth) && (displayHeight < reqHeight)) {
            reqWidth = displayWidth;
            reqHeight = displayHeight;
        }

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int scale = 1;

		// Example: a 4000x3000 image with a 1000x750 request halves to 2000x1500. Scale 1 passes
		// both checks and becomes 2; at 2, 1000 > 1000 fails, so the method returns 2 and the
		// decode yields 2000x1500.
		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / scale) > reqHeight && (halfWidth / scale) > reqWidth) {
				scale *= 2;
			}
		}

		// Returns 1 when the image already fits the request.
		return scale;
	}

	/*
	 * Helper method to decode a bitmap. Large images are downsampled to the 
	 * requested size
	 */
	public static Bitmap decodeBitmapFromFile(Uri uri, int requestWidth,
	        int requestHeight, Context context) {

	    BitmapFactory.Options options = new BitmapFactory.Options();
	    
	    // uri must be a file URI, because its path is read directly from disk; the file is decoded
	    // twice, once for bounds and once here.
	    options.inSampleSize = getImageScale(context, uri.getPath(), requestWidth, requestHeight);
	    options.inPurgeable = true;
	    options.inInputShareable = true;

	    try {
	    	return BitmapFactory.decodeFile(uri.getPath(), options);
	    } catch(OutOfMemoryError e) {
	    	Log.d(TAG, "decode image out of memory error");
	    	throw new OutOfMemoryError();
	    }
	}

	/*
     * This method recodes an image. It compresses given image to supplied dimensions, 
     * then detects its orientation and then rotates it accordingly
     */
	public static Uri recodeImage(Uri uri, int maxWidth, int maxHeight, int quality, Context context) throws IOException {
	    Bitmap original = null;
	    // The power-of-two downsampling can leave the bitmap larger than the maximum, so an exact
	    // scale follows.
	    original = decodeBitmapFromFile(uri, maxWidth, maxHeight, context);
	    if (original != null) {
	        int width = original.getWidth();
	        int height = original.getHeight();

	        Bitmap resized;
	        // Example: 2000x1500 with a 1280x960 maximum. Width over the limit gives height
	        // 1500*1280/2000 = 960 and width 1280; the height test then fails, so the result is
	        // 1280x960.
	        if ((width > maxWidth) || (height > maxHeight)) {
	            if (width > maxWidth) {
	            	height = height * maxWidth / width;
	                width = maxWidth;
	            }
	            if (height > maxHeight) {
	            	width = width * maxHeight / height;
	                height = maxHeight;
	            }
	            // After integer division both sides are clamped back inside the bounds.
	            width = Math.min(width, maxWidth);
	            height = Math.min(height, maxHeight);
	            resized = Bitmap.createScaledBitmap(original, width, height, true);
	            // The unscaled bitmap is recycled as soon as the scaled copy exists, to release
	            // its pixel memory.
	            original.recycle();
	        }
	        else {
	            resized = original;
	        }
	        
	        Matrix m = null;
	        // Orientation is read from the source file's EXIF data, not from the decoded bitmap. A
	        // missing tag counts as normal.
	        ExifInterface exif = new ExifInterface(uri.getPath());
	        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	        
	        // Normal and unlisted orientations leave m null, so the bitmap is written without any
	        // transform.
	        switch (orientation) {
	        case ExifInterface.ORIENTATION_ROTATE_180:
	            m = new Matrix();
	            m.setRotate(180);
	            break;
	        case ExifInterface.ORIENTATION_ROTATE_270:
	            m = new Matrix();
	            m.setRotate(-90);
	            break;
	        case ExifInterface.ORIENTATION_ROTATE_90:
	        	m = new Matrix();
	        	m.setRotate(90);
	            break;
	        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
	            m = new Matrix();
	            m.setScale(-1, 1);
	            break;
	        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
	        	m = new Matrix();
	            m.setRotate(180);
	            m.postScale(-1, 1);
	            break;
	        case ExifInterface.ORIENTATION_TRANSPOSE:
	        	m = new Matrix();
	            m.setRotate(90);
	            m.postScale(-1, 1);
	            break;
	        case ExifInterface.ORIENTATION_TRANSVERSE:
	        	m = new Matrix();
	            m.setRotate(-90);
	            m.postScale(-1, 1);
	            break;
	        }

	        Bitmap processed;
	        if (m != null){
	            // width and height are the resized size, so the whole bitmap is transformed; with
	            // a 90-degree rotation the output dimensions swap.
	            processed = Bitmap.createBitmap(resized, 0, 0, width, height, m, true);
	            resized.recycle();
	        }
	        else {
	        	processed = resized;
	        }

	        // The new file goes into the temp directory, which must already exist; otherwise
	        // FileOutputStream throws and the IOException reaches the caller.
	        File tempFile = new File(getPath(context, getTempFileName()));

	        FileOutputStream fos = new FileOutputStream(tempFile);
	        processed.compress(Bitmap.CompressFormat.JPEG, quality, fos);
	        fos.flush();
	        fos.close();
	        
	        // The source file is deleted only after the new JPEG has been written. deleteFile does
	        // nothing for paths that are not regular files.
	        deleteFile(uri.getPath());
	        
	        processed.recycle();
	        uri = Uri.fromFile(tempFile);
	    }

	    // If decoding returned null, the input uri is returned unchanged and no file is written.
	    return uri;
	}
	
	/*
	 * bitMatrix rotation flags and meanings (clockwise):
	 * - regular:       0
	 * - 90° right:     90
	 * - upside-down:   180
	 * - 90° left:      270
	 */
	public static Uri recodeImage(byte[] data, int frameX, int frameY, int surfaceWidth, int surfaceHeight, int maxWidth, int maxHeight, int quality, int rotationDegrees, Context context) throws IOException {
	    // The full-size bytes are decoded without downsampling. If the bytes cannot be decoded,
	    // the method returns null.
	    Bitmap original = BitmapFactory.decodeByteArray(data, 0, data.length);
        int width, height, orientation;
        Matrix m = null;
        Uri fileUri = null;

	    if (original != null) {
	        width = original.getWidth();
	        height = original.getHeight();		

	        Log.d(TAG, "recode image, frameX " + frameX + ", frameY " + frameY +
	                    ", width " + width + ", height " + height +
	                    ", previewWidth " + surfaceWidth + ", previewHeight " + surfaceHeight +
	                    "; maxWidth " + maxWidth + ", maxHeight " + maxHeight +
	                    "; rotation " + rotationDegrees);

	        Bitmap resized;
	        // Same fit-to-bounds scaling as the Uri form; width and height now describe the
	        // resized bitmap used for cropping.
	        if ((width > maxWidth) || (height > maxHeight)) {
	            if (width > maxWidth) {
	            	height = height * maxWidth / width;
	                width = maxWidth;
	            }
	            if (height > maxHeight) {
	            	width = width * maxHeight / height;
	                height = maxHeight;
	            }
	            width = Math.min(width, maxWidth);
	            height = Math.min(height, maxHeight);
	            resized = Bitmap.createScaledBitmap(original, width, height, true);
	            original.recycle();
	        } else {
	            resized = original;
	        }

            Log.d(TAG, "reduced size: width " + width + ", height " + height);
	        
            /* use EXIF to determine rotation; if not available, no rotation is
             * applied and the provided rotation is only used for clipping
             */
	        try {
	            // The EXIF data is parsed from the original bytes, because the decoded bitmap
	            // carries no metadata.
	            ByteArrayInputStream bais = new ByteArrayInputStream(data);
	            // Reads the EXIF orientation tag from the raw bytes. If this fails, the
	            // rotation passed in by the caller is kept.
	            com.drew.metadata.exif.ExifIFD0Directory exifDirectory = com.drew.imaging.ImageMetadataReader.readMetadata(new BufferedInputStream(bais), false)
	                    .getDirectory(com.drew.metadata.exif.ExifIFD0Directory.class);
	            if (exifDirectory != null && exifDirectory.containsTag(com.drew.metadata.exif.ExifIFD0Directory.TAG_ORIENTATION)) {
	                orientation = exifDirectory.getInt(com.drew.metadata.exif.ExifIFD0Directory.TAG_ORIENTATION); 

	                // m is created before the switch, so any orientation tag, even an unlisted
	                // value, leaves a non-null identity or transform matrix. Each rotating case
	                // also overwrites rotationDegrees, so the frame mapping below follows the EXIF
	                // value.
	                m = new Matrix();
	                switch (orientation) {
	                // ORIENTATION_NORMAL leaves m as an identity matrix that is not null, so the caller's
	                // rotation is used only for clipping.
	                case ExifInterface.ORIENTATION_NORMAL:
	                    break;
	                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
	                    m.setScale(-1, 1);
	                    break;
	                case ExifInterface.ORIENTATION_ROTATE_180:
	                    m.setRotate(180);
	                    rotationDegrees = 180;
	                    break;
	                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
	                    m.setRotate(180);
	                    rotationDegrees = 180;
	                    m.postScale(-1, 1);
	                    break;
	                case ExifInterface.ORIENTATION_TRANSPOSE:
	                    m.setRotate(90);
	                    rotationDegrees = 90;
	                    m.postScale(-1, 1);
	                    break;
	                case ExifInterface.ORIENTATION_ROTATE_90:
	                    m.setRotate(90);
	                    rotationDegrees = 90;
	                    break;
	                case ExifInterface.ORIENTATION_TRANSVERSE:
	                    m.setRotate(-90);
	                    rotationDegrees = -90;
	                    m.postScale(-1, 1);
	                    break;
	                case ExifInterface.ORIENTATION_ROTATE_270:
	                    m.setRotate(-90);
	                    rotationDegrees = -90;
	                    break;
	                }
	            } else {
	                Log.d(TAG, "No orientation info in EXIF");
	            }
	        } catch(Exception e) {
	            // Any parsing failure is logged and m stays null, so the caller's rotation is
	            // used.
	            Log.e(TAG, "Couldn't extract EXIF orientation from image", e);
	        }

	        // With no EXIF matrix, an identity matrix is used. The caller's rotationDegrees never
	        // rotates the pixels; it only decides below whether frame and surface axes swap.
	        if (m == null) {
	            m = new Matrix();
	            Log.d(TAG, "non-EXIF rotation " + rotationDegrees);
	        }

	        Bitmap processed;
	        // A negative frameX or frameY turns off cropping.
	        if (frameX >= 0 && frameY >= 0) {
	            // map the preview frame onto the image coordinates
                int normalizedRotation = modulo360(rotationDegrees);
                boolean rotated = normalizedRotation == 90 || normalizedRotation == 270;
    	        int rotatedFrameX = rotated ? frameY : frameX;
    	        frameY = rotated ? frameX : frameY;
    	        frameX = rotatedFrameX;
    	        int rotatedSurfaceWidth = rotated ? surfaceHeight : surfaceWidth; 
    	        surfaceHeight = rotated ? surfaceWidth : surfaceHeight;
    	        surfaceWidth = rotatedSurfaceWidth;

    	        double previewRatio = (double) surfaceWidth / (double) surfaceHeight;
    	        int xOffset = 0;
    	        int yOffset = 0;
    	        // xOffset is the extra image width beyond the preview aspect ratio, and yOffset is
    	        // the extra height; half of each is skipped on each side so the crop stays
    	        // centered.
    	        if (width > (int) (height * previewRatio)) {
                    // offset to middle of landscape
      	           xOffset = width - (int) (height * previewRatio);
   	            } else {
                    // offset to middle of portrait
     	           yOffset = height - (int) ((double) width / previewRatio);
   	            }

    	        // mapped width and height to image coords
    	        double heightScale = (double) (height - yOffset) / (double) surfaceHeight;
	            // Frame margins are scaled from preview pixels to image pixels, using only the
	            // part of the image that matches the preview aspect ratio.
	            frameY = (int) (frameY * heightScale);
    	        double widthScale = (double) (width - xOffset) / (double) surfaceWidth;
	            frameX = (int) (frameX * widthScale);

	            Log.d(TAG, "clipping: x " + frameX + ", y " + frameY +
	                    "; previewRatio " + previewRatio +
	                    ", widthScale " + widthScale +
	                    ", heightScale " + heightScale);

	            // Example: a 1280x960 image with a surface swapped to 1920x1080 gives ratio 1.78,
	            // so yOffset = 960 - 720 = 240. Both scales are 0.667, so a 150 frame becomes 100.
	            // The crop then starts at (100, 220) and is 1080x520.
	            processed = Bitmap.createBitmap(resized, frameX + xOffset / 2, frameY + yOffset / 2, width - frameX * 2 - xOffset, height - frameY * 2 - yOffset, m, true);
	            resized.recycle();
	        } else {
	            // Without a frame, the whole resized bitmap is transformed by m.
	            processed = Bitmap.createBitmap(resized, 0, 0, width, height, m, true);
	            resized.recycle();
	        }

	        File tempFile = new File(getPath(context, getTempFileName()));
	        // Unlike the Uri form, this form creates the temp directory itself when it is missing.
	        if (!tempFile.getParentFile().exists()) {
	            tempFile.getParentFile().mkdirs();
	        }

	        FileOutputStream fos = new FileOutputStream(tempFile);
	        processed.compress(Bitmap.CompressFormat.JPEG, quality, fos);
	        fos.flush();
	        fos.close();

	        processed.recycle();
	        fileUri = Uri.fromFile(tempFile);
	    }

	    // null when the bytes could not be decoded.
	    return fileUri;
	}

	/*
	 * Returns temp file name with a random uuid for uniqueness
	 */
	private static String getTempFileName() {
		// A random UUID keeps each output name distinct, so a recode never overwrites an earlier
		// temp file.
		String file_name = UUID.randomUUID().toString();
		file_name += ".jpg";
		return file_name;
	}

	private static String getPath(Context context, String file_name) {
		return getDirectory(context) + "/" + file_name;
	}

	/*
	 * Check if temp directory exists. If no, then create new one
	 */
	public static void checkTempDirectory(Context context) {
		// mkdir creates only the last path level; the storage root or files directory is expected
		// to exist.
		File out = new File(getDirectory(context));
		if (!out.exists()) {
			out.mkdir();
		}
	}

	/*
	 * detect base directory for temp images, on external storage when it is mounted
	 */
	private static String getDirectory(Context context) {
		// The storage state is checked on every call, so the directory can differ between calls
		// when storage is mounted or unmounted.
		String state = Environment.getExternalStorageState();
		String tempDirName = "/" + Application.getInstance().getPackageName() + TEMP_FILE_DIR_NAME;
		return Environment.MEDIA_MOUNTED.equals(state) ? Environment.getExternalStorageDirectory().toString() + tempDirName
		        : context.getFilesDir().toString() + tempDirName;
	}

	public static void copyStream(InputStream input, OutputStream output)
	    throws IOException
	{
	    // Copies in 1 KB chunks until read returns -1; the caller owns both streams and must close
	    // them.
	    byte[] buffer = new byte[1024]; // Adjust if you want
	    int bytesRead;
	    while ((bytesRead = input.read(buffer)) != -1)
	    {
	        output.write(buffer, 0, bytesRead);
	    }
	}
	
	public static boolean deleteFile(String fileName) {
	    File file = new File(fileName);
	    // Returns false for directories and missing paths.
	    if (file.isFile() && file.exists()) {
	        return file.delete();
	    }
	    return false;
	}

	/**
	 * Negative values are raised by whole turns before the remainder: -450 becomes -90 and then
	 * 270, and 450 becomes 90.
	 */
	public static int modulo360(int degrees) {
	    int modulo = degrees;
	    while (modulo < 0) {
	        modulo += 360;
	    }
	    return modulo % 360;
	}

}
