/*
 * Checks that SdpPersister, listening to a BasicListModel of SdpDocuments, stores the list under a
 * temporary folder on each add and remove, so that a fresh persister loading that folder sees the
 * current list.
 */
package com.quavetor.gui.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quavetor.gui.util.BasicListModel;
import com.quavetor.sdp.SdpDocument;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SdpPersisterTest {

    /**
     * The trailing empty string makes the text end in CRLF, and getOriginalContent must give back
     * exactly this text.
     */
    private static final String SDP = String.join("\r\n",
            "v=0",
            "o=- 1 0 IN IP4 127.0.0.1",
            "s=Stage",
            "c=IN IP4 239.69.1.1/32",
            "t=0 0",
            "m=audio 5004 RTP/AVP 97",
            "a=rtpmap:97 L24/48000/2",
            "");

    @TempDir
    Path mDir;

    /**
     * A new persister is built on each call, so the result comes from what is stored under mDir,
     * not from the listener's memory.
     */
    private List<String> saved() {
        return new SdpPersister(mDir.toString()).load().stream().map(SdpDocument::getOriginalContent).toList();
    }

    @Test
    void theDocumentListIsSavedOnEachAddAndRemove() throws Exception {
        // Joined as the main window joins them: the persister listens to the document list.
        BasicListModel<SdpDocument> documents = new BasicListModel<>();
        documents.addListDataListener(new SdpPersister(mDir.toString()));

        documents.add(new SdpDocument(SDP));
        assertEquals(List.of(SDP), saved());

        documents.remove(0);
        // After the only document is removed, loading gives an empty list.
        assertEquals(List.of(), saved());
    }
}
