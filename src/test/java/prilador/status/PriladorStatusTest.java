/*
 * Checks that a MoongaStatus built from an IOException with an OutOfMemoryError cause keeps the
 * message and the frames of both.
 */
package prilador.status;

import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

import prilador.client.gaming.moonga.android.MoongaStatus;

public class PriladorStatusTest {

    @Test
    public void aStatusFromAFailureKeepsTheStackFramesOfItAndOfEachCause() {
        IOException failure = new IOException("read failed", new OutOfMemoryError("no room for the reply"));

        String status = new MoongaStatus(MoongaStatus.StatusCode.EXCEPTION, "Calling", failure).toString();

        assertTrue(status, status.contains("Message: read failed"));
        String frame = "PriladorStatusTest.aStatusFromAFailureKeepsTheStackFramesOfItAndOfEachCause";
        // Both throwables are made here, so this frame is in each trace; two different offsets
        // show the cause's frames are printed.
        assertTrue(status, status.indexOf(frame) != status.lastIndexOf(frame));
    }
}
