package com.quavetor.gui.controller;

import com.quavetor.controller.IDanteControllerVersion;
import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonParser;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.sdp.SdpDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Persists a collection of SDP documents to disk in the following structure:
 * 
 * <pre>
 * &lt;folder&gt;/
 *   index.json
 *   &lt;hash1&gt;.json
 *   &lt;hash2&gt;.json
 *   ...
 * </pre>
 * 
 * The SDP document filenames are SHA-256 content digests so an SDP will consistently map to one filename.
 */
public class SdpPersister implements ListDataListener
{
    private final Path mFolderPath;

    private final Path mIndexPath;

    /**
     * SimpleDateFormat keeps mutable state and this instance is shared by every persister, so
     * addMetadata must not run on several threads at once.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    static
    {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Class constructor.
     * 
     * @param folderPath the location on disk where the SDPs should be stored
     */
    public SdpPersister(String folderPath)
    {
        this.mFolderPath = Paths.get(folderPath);
        this.mIndexPath = mFolderPath.resolve("index.json");
    }

    /**
     * Loads SDP documents from disk.
     * 
     * @return a list of the resources
     */
    public List<SdpDocument> load()
    {
        List<SdpDocument> docs = new ArrayList<>();
        // A missing index means an empty list, even when hashed document files are present in the
        // folder.
        if (!Files.exists(mIndexPath))
            return docs;

        // Any failure while reading or parsing the index ends loading quietly; documents already
        // added are still returned.
        try
        {
            String indexContent = Files.readString(mIndexPath, StandardCharsets.UTF_8);
            JsonObject indexObj = JsonParser.parse(indexContent).asObject();
            JsonArray items = indexObj.get("items").asArray();
            if (items == null)
                return docs;
            for (int i = 0; i < items.size(); ++i)
            {
                var fileName = items.get(i).asString().getValue();
                var filePath = mFolderPath.resolve(fileName);
                // Index entries without a file are skipped, and the returned order follows the
                // index.
                if (!Files.exists(filePath))
                    continue;
                String sdpContent = Files.readString(filePath, StandardCharsets.UTF_8);
                // A document that fails to parse or validate is dropped on its own, and loading
                // goes on.
                try
                {
                    SdpDocument doc = new SdpDocument(sdpContent);
                    doc.validateForDapi();
                    docs.add(doc);
                }
                catch (SdpDocument.SdpException ignore)
                {
                }
            }
        }
        catch (Exception ignore)
        {
        }

        return docs;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.event.ListDataListener#contentsChanged(javax.swing.event.ListDataEvent)
     */
    @Override
    public void contentsChanged(ListDataEvent ev)
    {
        // not in use
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.event.ListDataListener#intervalAdded(javax.swing.event.ListDataEvent)
     */
    @Override
    public void intervalAdded(ListDataEvent ev)
    {
        // This listener must be registered on a ListModel; any other event source fails the cast.
        ListModel<?> model = (ListModel<?>) ev.getSource();
        // Every add or remove rewrites the full set; in-place edits reported through
        // contentsChanged are not saved.
        save(model);
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.event.ListDataListener#intervalRemoved(javax.swing.event.ListDataEvent)
     */
    @Override
    public void intervalRemoved(ListDataEvent ev)
    {
        ListModel<?> model = (ListModel<?>) ev.getSource();
        save(model);
    }

    /**
     * Saves SDP resources to disk.
     * 
     * @param model a list model containing the SDP resources to save
     */
    public void save(ListModel<?> model)
    {
        // The steps run in a fixed order: document files, then the index, then deletion. This way
        // the index never names a file that has not been written. An IOException silently stops
        // the remaining steps, and any leftover files are removed by a later save.
        try
        {
            // create the sdp folder if it doesn't yet exist
            Files.createDirectories(mFolderPath);

            // compile the item references for the index
            JsonArray items = getCurrentIndexItems(model);

            // write all the SDP files that don't yet exist on disk
            Set<String> currentFiles = new HashSet<>();
            for (int i = 0; i < model.getSize(); ++i)
            {
                Object obj = model.getElementAt(i);
                if (obj instanceof SdpDocument doc)
                {
                    String content = doc.getOriginalContent();
                    String hash = hashContent(content);
                    String fileName = hash + ".json";
                    // Identical documents share one file name. Two equal SDPs give one file but
                    // two index entries, and load returns both.
                    currentFiles.add(fileName);
                    Path filePath = mFolderPath.resolve(fileName);
                    // The name is a content digest, so an existing file already holds this content
                    // and is not rewritten.
                    if (!Files.exists(filePath))
                        Files.writeString(filePath, content, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                                StandardOpenOption.TRUNCATE_EXISTING);
                }
            }

            // create the index object
            JsonObject indexObj = new JsonObject();
            addMetadata(indexObj);
            indexObj.put("items", items);

            // write the index file
            Files.writeString(mIndexPath, indexObj.toString(), StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING);

            // delete any files that are no longer in the index
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(mFolderPath, "*.json"))
            {
                for (Path file : stream)
                {
                    String fileName = file.getFileName().toString();
                    if (fileName.equals("index.json"))
                        continue;
                    if (!currentFiles.contains(fileName))
                        try
                        {
                            // A failed delete is ignored, and the file is tried again on the next
                            // save.
                            Files.deleteIfExists(file);
                        }
                        catch (IOException ex)
                        {
                        }
                }
            }
        }
        catch (IOException ex)
        {
        }
    }

    private static void addMetadata(JsonObject indexObj)
    {
        indexObj.put("created by", JsonUtil.toJson("Dante Controller " + IDanteControllerVersion.VERSION.toString()));
        indexObj.put("modified", JsonUtil.toJson(DATE_FORMAT.format(new Date())));
    }

    /**
     * Imports SDP resources from a zip file.
     * 
     * @param inputStream input stream for reading zip data
     * @return a list of the SDP documents
     * @throws IOException
     */
    public static List<SdpDocument> importFromZip(InputStream inputStream) throws IOException
    {
        List<SdpDocument> docs = new ArrayList<>();

        // read the files into a map so we can extract the index
        // containing references in any order
        Map<String, String> fileContents = new HashMap<>();
        // Closing the zip stream also closes the caller's input stream. Each entry is read fully
        // into memory, and a repeated entry name keeps the last content.
        try (ZipInputStream zipIn = new ZipInputStream(inputStream))
        {
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null)
            {
                if (!entry.isDirectory())
                {
                    // Names are matched exactly, so files inside a folder in the zip, such as
                    // "a/index.json", are not found.
                    String fileName = entry.getName();
                    String content = readZipEntryContent(zipIn);
                    fileContents.put(fileName, content);
                }
                zipIn.closeEntry();
            }
        }

        // read the index
        String indexContent = fileContents.get("index.json");
        // I/O errors while reading the zip propagate to the caller. A missing index gives an empty
        // list, and index parse errors are swallowed.
        if (indexContent == null)
            return docs;
        try
        {
            JsonObject indexObj = JsonParser.parse(indexContent).asObject();
            JsonArray items = indexObj.get("items").asArray();
            if (items == null)
                return docs;
            for (int i = 0; i < items.size(); ++i)
            {
                var fileName = items.get(i).asString().getValue();
                var sdpContent = fileContents.get(fileName);
                if (sdpContent == null)
                    continue;
                try
                {
                    SdpDocument doc = new SdpDocument(sdpContent);
                    doc.validateForDapi();
                    docs.add(doc);
                }
                catch (SdpDocument.SdpException ignore)
                {
                }
            }
        }
        catch (Exception ignore)
        {
        }

        return docs;
    }

    /**
     * Exports SDP resources to a zip file.
     * 
     * @param documents the documents to export
     * @param outputStream the output stream for writing zip data
     * @throws IOException
     */
    public static void exportToZip(List<SdpDocument> documents, OutputStream outputStream) throws IOException
    {
        // Closing the zip stream also closes the caller's output stream.
        try (ZipOutputStream zipOut = new ZipOutputStream(outputStream))
        {
            // Build index
            JsonArray items = new JsonArray();
            // Buffer the file contents so the index can be written first.
            Map<String, String> filesToWrite = new HashMap<>();

            for (SdpDocument doc : documents)
            {
                String content = doc.getOriginalContent();
                String hash = hashContent(content);
                String fileName = hash + ".json";
                items.add(JsonUtil.toJson(fileName));
                // Keying by file name drops duplicate documents, because ZipOutputStream rejects a
                // second entry with the same name. The index still lists every document.
                filesToWrite.put(fileName, content);
            }

            JsonObject indexObj = new JsonObject();
            addMetadata(indexObj);
            indexObj.put("items", items);

            // Write index entry
            writeZipEntry(zipOut, "index.json", indexObj.toString());

            // Write file entries
            for (Map.Entry<String, String> fileEntry : filesToWrite.entrySet())
            {
                // The index is written first; file entries follow in no set order, and
                // importFromZip accepts any order.
                writeZipEntry(zipOut, fileEntry.getKey(), fileEntry.getValue());
            }
        }
    }

    private static String readZipEntryContent(ZipInputStream zipIn) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int nRead;
        while ((nRead = zipIn.read(data, 0, data.length)) != -1)
            buffer.write(data, 0, nRead);
        // Decoding once after all reads keeps multi-byte UTF-8 characters intact when they are
        // split across 1024-byte chunks.
        return buffer.toString(StandardCharsets.UTF_8);
    }

    private static void writeZipEntry(ZipOutputStream zipOut, String fileName, String content) throws IOException
    {
        ZipEntry entry = new ZipEntry(fileName);
        zipOut.putNextEntry(entry);
        zipOut.write(content.getBytes(StandardCharsets.UTF_8));
        zipOut.closeEntry();
    }

    /**
     * This must produce the same names as the write loop in save; non-SdpDocument elements are
     * skipped in both.
     */
    private JsonArray getCurrentIndexItems(ListModel<?> model)
    {
        JsonArray items = new JsonArray();
        for (int i = 0; i < model.getSize(); ++i)
        {
            Object obj = model.getElementAt(i);
            if (obj instanceof SdpDocument doc)
            {
                String hash = hashContent(doc.getOriginalContent());
                items.add(JsonUtil.toJson(hash + ".json"));
            }
        }
        return items;
    }

    private static String hashContent(String content)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = digest.digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hashBytes)
            {
                // Negative bytes format as their unsigned value, so -1 gives "ff"; the 32 digest
                // bytes give 64 hex characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            // Every Java platform must provide SHA-256, so this is not expected to occur.
            throw new RuntimeException(e);
        }
    }
}
