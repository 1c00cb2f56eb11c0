/*
 * Converts between Bitmaps and Base64 text: toBase64 compresses to JPEG and encodes with default
 * flags, and fromBase64 decodes with the same flags and rebuilds a Bitmap.
 */
package app.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapBase64Codec {

	public static String toBase64(Bitmap bitmap) {
		if (bitmap != null) {
			ByteArrayOutputStream outByteArrayOutputStream = null;
			try {
				outByteArrayOutputStream = new ByteArrayOutputStream();
				// Quality 30 of 100 is lossy and JPEG keeps no alpha, so a round trip through
				// fromBase64 does not return identical pixels.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 30, outByteArrayOutputStream);
				outByteArrayOutputStream.flush();
				outByteArrayOutputStream.close();
				return Base64.encodeToString(outByteArrayOutputStream.toByteArray(), Base64.DEFAULT);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (outByteArrayOutputStream != null) {
					try {
						outByteArrayOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Reached for a null bitmap or when compression throws IOException.
		return null;
	}

	public static Bitmap fromBase64(String base64) {
		byte[] bitmapArray = Base64.decode(base64, Base64.DEFAULT);
		// BitmapFactory returns null when the decoded bytes are not an image it can read.
		return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

	}
}
