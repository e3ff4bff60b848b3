/*
 * Runs a GreenMail SMTP server on a free local port and points GMail at it through the
 * rl.smtp.host and rl.smtp.port system properties. The test then checks the sender, subject, body
 * and recipients of what arrives. Setup starts the server before reading its port, and teardown
 * clears the properties so later tests in the same JVM do not reach a stopped server.
 */
package kz.lanralia.rl.internet;

import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.mail.internet.MimeMessage;

import kz.lanralia.rl.TestSupport;

/** J26: GMail sends its mail through GMailSender (JavaMail) to the SMTP host it is pointed at. */
@RunWith(RobolectricTestRunner.class)
public class GMailTest {
    private GreenMail smtp;

    @Before
    public void setUp() {
        // Port 0 lets GreenMail pick a free port, which is read back from the running server
        // below.
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        // Registers the sending account, so logging in with the same credentials succeeds.
        smtp.setUser("app@example.kz", "app@example.kz", "secret");
        System.setProperty("rl.smtp.host", "127.0.0.1");
        System.setProperty("rl.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
    }

    @After
    public void tearDown() {
        System.clearProperty("rl.smtp.host");
        System.clearProperty("rl.smtp.port");
        smtp.stop();
    }

    @Test
    public void mailSentThroughGMailArrives() throws Exception {
        new GMail().execute("app@example.kz", "secret", "Шежіре", "Жаңа адам қосылды", "a@example.kz, b@example.kz");
        // The send runs off the main thread, hence the wait; GreenMail stores one copy for each
        // recipient, so two messages means both addresses were reached.
        TestSupport.waitFor("the mail to both recipients", () -> smtp.getReceivedMessages().length == 2);
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("app@example.kz", mail.getFrom()[0].toString());
        assertEquals("Шежіре", mail.getSubject());
        // The body is trimmed because the transport may add a trailing line break.
        assertEquals("Жаңа адам қосылды", ((String) mail.getContent()).trim());
        assertEquals(2, mail.getAllRecipients().length);
    }
}
