/*
 * The constructor builds one Session with this object as its authenticator, and the session calls
 * getPasswordAuthentication when it needs the account's name and password. sendMail builds a MIME
 * message with a UTF-8 subject and text and sends it with Transport.send. Any failure is thrown to
 * the caller.
 */
package kz.lanralia.rl.internet;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain-text mail through SMTP with the account's name and password. The host is
 * smtp.gmail.com (SSL, port 465) unless the system properties rl.smtp.host and rl.smtp.port point
 * it elsewhere.
 */
public class GMailSender extends javax.mail.Authenticator {
    private final String user;
    private final String password;
    private final Session session;

    public GMailSender(String user, String password) {
        this.user = user;
        this.password = password;
        String host = System.getProperty("rl.smtp.host", "smtp.gmail.com");
        String port = System.getProperty("rl.smtp.port", "465");
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.smtp.host", host);
        props.setProperty("mail.smtp.port", port);
        props.setProperty("mail.smtp.auth", "true");
        // SSL is on only when the port string is exactly "465"; "587", for example, gives false.
        props.setProperty("mail.smtp.ssl.enable", String.valueOf(port.equals("465")));
        session = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * recipients may list several addresses separated by commas, which InternetAddress.parse
     * splits. A malformed address or a send failure throws.
     */
    public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        message.setSubject(subject, "UTF-8");
        message.setText(body, "UTF-8");
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        Transport.send(message);
    }
}
