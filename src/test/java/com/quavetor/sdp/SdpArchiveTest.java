/*
 * Builds small SDP documents as text and checks them two ways. SdpPersister exports them to an
 * in-memory .sdpa archive and imports them back, and SdpDocument.validateForDapi checks the rule
 * for a DUP group of redundant audio media.
 */
package com.quavetor.sdp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quavetor.gui.controller.SdpPersister;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

/** External SDP documents as the SDP dialog imports and exports them (.sdpa archives). */
class SdpArchiveTest {

    private static String sdp(String name, String... more) {
        return String.join("\r\n",
                "v=0",
                "o=- " + name.length() + " 0 IN IP4 127.0.0.1",
                "s=" + name,
                "c=IN IP4 239.69.1.1/32",
                "t=0 0",
                String.join("\r\n", more),
                "");
    }

    private static final String AUDIO = "m=audio 5004 RTP/AVP 97\r\na=rtpmap:97 L24/48000/2";

    @Test
    void exportedDocumentsAreImportedInTheirOrder() throws Exception {
        List<SdpDocument> documents = List.of(new SdpDocument(sdp("Stage", AUDIO)),
                new SdpDocument(sdp("Foyer", AUDIO)));
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        // The archive goes into a byte buffer, and import reads it back from a copy of those
        // bytes.
        SdpPersister.exportToZip(documents, archive);

        List<SdpDocument> imported = SdpPersister.importFromZip(new ByteArrayInputStream(archive.toByteArray()));

        assertEquals(List.of("Stage", "Foyer"), imported.stream().map(SdpDocument::getSessionName).toList());
        assertEquals(documents.get(0).getOriginalContent(), imported.get(0).getOriginalContent());
    }

    @Test
    void duplicateGroupMustNameTheMidsOfTheFirstTwoAudioMedia() throws Exception {
        String first = AUDIO + "\r\na=mid:1";
        String second = "m=audio 5006 RTP/AVP 97\r\na=rtpmap:97 L24/48000/2\r\na=mid:2";
        // Mids 1 and 2 name the two audio media in their order, so this document validates without
        // throwing.
        new SdpDocument(sdp("Redundant", "a=group:DUP 1 2", first, second)).validateForDapi();

        // The same mids in reverse order are rejected, as is a group whose second mid has no media
        // section.
        assertThrows(SdpDocument.SdpException.class,
                () -> new SdpDocument(sdp("Swapped", "a=group:DUP 2 1", first, second)).validateForDapi());
        assertThrows(SdpDocument.SdpException.class,
                () -> new SdpDocument(sdp("Single", "a=group:DUP 1 2", first)).validateForDapi());
    }
}
