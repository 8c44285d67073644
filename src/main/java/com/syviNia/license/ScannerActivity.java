/*
 * Barcode capture screen built on the zxing CaptureActivity with its own layout. On a successful
 * decode it shows the text in a toast and returns it to the calling activity as the "SCAN_RESULT"
 * extra with RESULT_OK.
 */
package com.syviNia.license;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;

public class ScannerActivity extends CaptureActivity  {

	@Override
	public void onCreate (Bundle savedInstanceState)  {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.scanner_qr_code);
		
	}

	@Override
	public void handleDecode(Result result, Bitmap barcode)
	{
		Toast toast = Toast.makeText(getApplicationContext(), "Scanned code " + result.getText(), Toast.LENGTH_LONG);
		toast.show();
		Intent tempIntent = new Intent();
		tempIntent.putExtra("SCAN_RESULT", result.getText());
		setResult(RESULT_OK, tempIntent);
		finish();
	}
}
