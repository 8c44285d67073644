package com.syviNia.license;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syviNia.adp.work.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** A QR code scanned with the camera fills the registration form. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

	@After
	public void noFrame() {
		System.clearProperty("security.camera.frame");
	}

	@Test
	public void theScannedCodeFillsTheForm() throws Exception {
		String code = "Ann{ann@mail.example{ann@mail.example{India{5550100{127.0.0.1{8080{42";
		BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage picture = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 300; y++) {
				picture.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		File frame = File.createTempFile("qrcode", ".png");
		frame.deleteOnExit();
		ImageIO.write(picture, "png", frame);
		System.setProperty("security.camera.frame", frame.getPath());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class)
				.putExtra(License.ACTIVATION_USING, 2);
		Activity form = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
		button(form.findViewById(R.id.middelLayout), form.getString(R.string.fill_entries_through_qr_code)).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(ScannerActivity.class.getName(), scan.intent.getComponent().getClassName());

		Activity scanner = Robolectric.buildActivity(ScannerActivity.class, scan.intent).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		shadowOf(form).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());

		assertEquals("Ann", text(form, R.id.etName));
		assertEquals("ann@mail.example", text(form, R.id.etEmail));
		assertEquals("India", text(form, R.id.etCountry));
		assertEquals("5550100", text(form, R.id.etMobileNumber));
		assertEquals("127.0.0.1", text(form, R.id.etServer));
		assertEquals("8080", text(form, R.id.etPort));
		assertEquals("42", text(form, R.id.etCompanyId));
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	private static View button(View view, String label) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = button(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
