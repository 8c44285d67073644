package com.syviNia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.MailServer;

@RunWith(RobolectricTestRunner.class)
public class MailSendingServiceTest {

	private MailServer mail;

	@Before
	public void startMailServer() throws Exception {
		mail = MailServer.start(0);
		System.setProperty("security.smtp.host", "127.0.0.1");
		System.setProperty("security.smtp.port", String.valueOf(mail.port()));
	}

	@After
	public void stopMailServer() {
		mail.stop();
		System.clearProperty("security.smtp.host");
		System.clearProperty("security.smtp.port");
	}

	private static Intent mailIntent(String subject) {
		return new Intent(RuntimeEnvironment.getApplication(), MailSendingService.class)
				.putExtra(MailSendingService.SUBJECT, subject)
				.putExtra(MailSendingService.MESSAGE_BODY, "The device is at 12.5, 77.6")
				.putExtra(MailSendingService.MAILING_ADDRESS, "owner@mail.example");
	}

	private static void wifiConnected(ConnectivityManager cm) {
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void theMailGoesToTheSmtpServerAtOnceWhenOnline() throws Exception {
		Robolectric.buildService(MailSendingService.class, mailIntent("Device location")).create().startCommand(0, 1);

		assertEquals(1, mail.messages().size());
		String message = mail.messages().get(0);
		assertTrue(message, message.contains("Subject: Device location"));
		assertTrue(message, message.contains("owner@mail.example"));
		assertTrue(message, message.contains("The device is at 12.5, 77.6"));
	}

	@Test
	public void offlineTheMailWaitsForAConnectedNetwork() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildService(MailSendingService.class, mailIntent("Waiting mail")).create().startCommand(0, 1);
		assertEquals(0, mail.messages().size());

		wifiConnected(cm);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, mail.messages().size());
		assertTrue(mail.messages().get(0).contains("Subject: Waiting mail"));
	}

	@Test
	public void aMailThatFailsToSendWaitsForTheNextConnectedNetwork() throws Exception {
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			System.setProperty("security.smtp.port", String.valueOf(closed.getLocalPort()));
		}
		Robolectric.buildService(MailSendingService.class, mailIntent("Retried mail")).create().startCommand(0, 1);
		assertEquals(0, mail.messages().size());

		System.setProperty("security.smtp.port", String.valueOf(mail.port()));
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiConnected(cm);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, mail.messages().size());
		assertTrue(mail.messages().get(0).contains("Subject: Retried mail"));
	}
}
