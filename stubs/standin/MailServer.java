// Stand-in for the outgoing mail server that the app's mail sender (GmailSender, started by
// common/MailSendingService) hands its messages to: an SMTP receiver on 127.0.0.1 built on subethasmtp that keeps
// every message it accepts. The sender finds it through the system properties security.smtp.host and
// security.smtp.port.
package standin;

import org.subethamail.smtp.MessageContext;
import org.subethamail.smtp.MessageHandler;
import org.subethamail.smtp.server.SMTPServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Keeps each accepted message whole (headers and body, as sent) in arrival order. */
public final class MailServer {

	private final List<String> messages = new ArrayList<String>();
	private final SMTPServer server;

	private MailServer(int port) throws IOException {
		server = SMTPServer.port(port)
				.bindAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }))
				.hostName("localhost")
				.messageHandlerFactory(this::newHandler)
				.build();
	}

	/** Starts the receiver on 127.0.0.1; port 0 takes any free port. */
	public static MailServer start(int port) throws IOException {
		MailServer mailServer = new MailServer(port);
		mailServer.server.start();
		return mailServer;
	}

	public int port() {
		return server.getPortAllocated();
	}

	public void stop() {
		server.stop();
	}

	/** The messages received so far, oldest first. */
	public List<String> messages() {
		synchronized (messages) {
			return new ArrayList<String>(messages);
		}
	}

	private MessageHandler newHandler(MessageContext context) {
		return new MessageHandler() {
			private String from;
			private final List<String> recipients = new ArrayList<String>();

			@Override
			public void from(String address) {
				from = address;
			}

			@Override
			public void recipient(String address) {
				recipients.add(address);
			}

			@Override
			public String data(InputStream data) throws IOException {
				String message = new String(data.readAllBytes(), StandardCharsets.UTF_8);
				synchronized (messages) {
					messages.add(message);
				}
				System.out.println("mail stand-in: message from " + from + " to " + recipients);
				return null;
			}

			@Override
			public void done() {
			}
		};
	}

	/** Runs the receiver beside the app: {@code MailServer <port>}. */
	public static void main(String[] args) throws IOException {
		MailServer mailServer = start(Integer.parseInt(args[0]));
		System.out.println("mail stand-in on 127.0.0.1:" + mailServer.port());
	}
}
