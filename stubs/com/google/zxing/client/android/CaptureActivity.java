/*
 * Stand-in for the barcode scanner's camera activity. This host has no camera: the frame is a picture
 * file named by the system property "security.camera.frame"; it is decoded with zxing core when the
 * screen resumes and handed to handleDecode, as the camera screen does with a frame that holds a code.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CaptureActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String frame = System.getProperty("security.camera.frame");
		if (frame == null) {
			return;
		}
		try {
			BufferedImage image = ImageIO.read(new File(frame));
			int width = image.getWidth();
			int height = image.getHeight();
			int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
			Result result = new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
			handleDecode(result, Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
		} catch (IOException | NotFoundException e) {
			// No code in the frame: the scanner keeps waiting, as it does on a device.
		}
	}

	public void handleDecode(Result rawResult, Bitmap barcode) {
	}
}
