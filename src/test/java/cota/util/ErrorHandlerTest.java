/*
 * Checks that ErrorHandler writes error mails as files in the folder named by the aws.outbox
 * property. Errors are suppressed during the first minute after startup, and a repeated message is
 * mailed only once. The test moves startupTime back to simulate the minute passing.
 */
package cota.util;

import java.io.File;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ErrorHandlerTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mailsEachErrorOnce() throws Throwable
    {
        // The old value is saved and restored in finally, since other tests share system
        // properties.
        String outbox = System.getProperty("aws.outbox");
        System.setProperty("aws.outbox", tmp.getRoot().getPath());
        try
        {
            ErrorHandler.startupTime = 0;
            ErrorHandler.init();
            // Reported right after init, so no mail file is written.
            ErrorHandler.error("too soon");
            Assert.assertEquals(0, tmp.getRoot().list().length);

            // A minute later.
            ErrorHandler.startupTime -= 60000;
            ErrorHandler.error("disk full", new Throwable("no space left"));
            // The same message again adds no second file.
            ErrorHandler.error("disk full");
            File[] mails = tmp.getRoot().listFiles();
            Assert.assertEquals(1, mails.length);
            String mail = new String(Files.readAllBytes(mails[0].toPath()));
            // The mail starts with its headers, then the message, then where it came from, and it
            // contains the stack trace.
            Assert.assertTrue(mail, mail.startsWith("From: robot@mail.example\r\nTo: alerts@mail.example\r\nSubject: CODEX ERROR\r\n\r\ndisk full\nOriginating from: "));
            Assert.assertTrue(mail, mail.contains("java.lang.Throwable: no space left"));
            // Suppressed at first, this message still counts as new and now yields a second file.
            ErrorHandler.error("too soon");
            Assert.assertEquals(2, tmp.getRoot().list().length);
        }
        finally
        {
            if (outbox == null)   System.clearProperty("aws.outbox");
            else                  System.setProperty("aws.outbox", outbox);
        }
    }
}
