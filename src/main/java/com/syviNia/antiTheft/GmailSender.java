package com.syviNia.antiTheft;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain text mail through an SMTP server with JavaMail, logging in with the account given
 * to the constructor. The server is a setting: the system properties security.smtp.host and
 * security.smtp.port name it, and a server named there is spoken to without SSL (port 25 when
 * only the host is set). With neither property set the mail goes to smtp.gmail.com, port 465, over
 * SSL.
 */
public class GmailSender extends javax.mail.Authenticator {

	private static final String KEY_SMTP_HOST = "security.smtp.host";
	private static final String KEY_SMTP_PORT = "security.smtp.port";

	private static final String DEFAULT_HOST = "smtp.gmail.com";
	private static final String DEFAULT_SSL_PORT = "465";
	private static final String DEFAULT_PORT = "25";
	private static final String TIMEOUT = "30000";

	private String user;
	private String password;
	private Session session;

	public GmailSender(String user, String password) {
		this.user = user;
		this.password = password;

		String host = System.getProperty(KEY_SMTP_HOST);
		String port = System.getProperty(KEY_SMTP_PORT);
		// SSL is used only for the built-in server, when nothing names another one
		boolean useSsl = (host == null && port == null);
		if (host == null) {
			host = DEFAULT_HOST;
		}
		if (port == null) {
			port = useSsl ? DEFAULT_SSL_PORT : DEFAULT_PORT;
		}

		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.smtp.host", host);
		props.setProperty("mail.smtp.port", port);
		props.setProperty("mail.smtp.auth", "true");
		props.setProperty("mail.smtp.connectiontimeout", TIMEOUT);
		props.setProperty("mail.smtp.timeout", TIMEOUT);
		if (useSsl) {
			props.setProperty("mail.smtp.socketFactory.port", port);
			props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			props.setProperty("mail.smtp.socketFactory.fallback", "false");
		}

		// getInstance, not getDefaultInstance: each sender keeps its own server and account
		session = Session.getInstance(props, this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	/**
	 * recipients holds one address or several separated by commas.
	 */
	public synchronized void sendMail(String subject, String body, String sender, String recipients)
			throws Exception {
		MimeMessage message = new MimeMessage(session);
		message.setSender(new InternetAddress(sender));
		message.setFrom(new InternetAddress(sender));
		message.setSubject(subject);
		message.setText(body);
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		Transport.send(message);
	}
}
