/*
 * Checks MoongaResponse, the line reader the reply tests share: keyed values, raw lines, a reply
 * cut off mid-stream, and MoongaAPI's reading of grade strings.
 */
package prilador.client.gaming.moonga.android.api.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.player.Grade;

@RunWith(RobolectricTestRunner.class)
public class MoongaResponseTest {

    private static MoongaResponse parse(String reply) {
        MoongaResponse response = new MoongaResponse("Test");
        response.parse(new BufferedReader(new StringReader(reply)));
        return response;
    }

    @Test
    public void aKeysValuesRunAcrossItsLinesInLineOrder() {
        // BufferedReader.readLine takes the \r\n after 103 as one line end, so the value is 103
        // with no trailing \r.
        MoongaResponse response = parse("DECK\t101\t102\nINFO\tbob\nDECK\t103\r\nDECK\t\t104\n");
        assertTrue(response.has("DECK"));
        assertFalse(response.has("STATUS"));
        assertEquals("101", response.getNextParameter("DECK"));
        assertEquals("102", response.getNextParameter("DECK"));
        assertEquals("103", response.getNextParameter("DECK"));
        // The empty field between the two tabs still counts as a value.
        assertEquals("", response.getNextParameter("DECK"));
        assertEquals("104", response.getNextParameter("DECK"));
        // Past a key's last value, or for a key never seen, the result is null.
        assertNull(response.getNextParameter("DECK"));
        assertEquals("bob", response.getNextParameter("INFO"));
        assertNull(response.getNextParameter("STATUS"));
        // Raw lines come back whole, in order, for the replies read line by line.
        assertEquals("DECK\t101\t102", response.getNextParameter());
        assertEquals("INFO\tbob", response.getNextParameter());
    }

    @Test
    public void aReplyCutOffByTheNetworkKeepsTheLinesReadBeforeTheBreak() {
        // A reader whose first read succeeds and whose later reads throw, as a dropped connection
        // would.
        Reader cutOff = new StringReader("1\n88\n") {
            private boolean read;

            @Override
            public int read(char[] buffer, int offset, int length) throws IOException {
                if (read) {
                    throw new IOException("connection reset");
                }
                read = true;
                // BufferedReader asks for a whole buffer at once, so this first read returns both
                // lines and only the read after them fails.
                return super.read(buffer, offset, length);
            }
        };
        MoongaResponse response = new MoongaResponse("PlayDuel");
        // The test method declares no checked exception, so parse throws none; the failure is
        // absorbed and the lines already read stay.
        response.parse(new BufferedReader(cutOff));
        assertEquals("1", response.getNextParameter());
        assertEquals("88", response.getNextParameter());
        assertNull(response.getNextParameter());
    }

    @Test
    public void aGradeIsReadFromMetalStageAndProgressWithinTheirRanges() {
        Grade grade = MoongaAPI.getInstance().getGrade("argent2-7");
        assertEquals("argent", grade.getGradeName());
        assertEquals(2, grade.getGradeStage());
        assertEquals(7, grade.getGradeProgress());

        // The four strings break the pattern in different ways: a stage of 4, a letter where the
        // stage digit goes, no progress part, and no dash or digits at all.
        for (String outside : new String[] { "or4-1", "diamantx-2", "cuivre3", "none" }) {
            grade = MoongaAPI.getInstance().getGrade(outside);
            assertEquals(outside, "", grade.getGradeName());
            assertEquals(outside, 0, grade.getGradeStage());
            assertEquals(outside, 0, grade.getGradeProgress());
        }
    }
}
