package standin;

import com.quavetor.exception.NotFoundException;
import com.quavetor.exception.QuavetorException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stands in for the natives of {@code com.quavetor.store.EncryptedStore}, the store of the
 * persisted login: the text is kept as it is, unencrypted, in the file the program names (under
 * the user's settings folder). A missing file is reported as not found, other failures as
 * QuavetorException.
 * The first parameter is the declaring class.
 */
public final class EncryptedStoreNatives {

    private EncryptedStoreNatives() {
    }

    static String nReadData(Class<?> self, String filePath) throws QuavetorException {
        try {
            return new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8);
        } catch (NoSuchFileException e) {
            throw new NotFoundException(filePath);
        } catch (IOException e) {
            throw new QuavetorException(filePath, e);
        }
    }

    static void nSaveData(Class<?> self, String filePath, String data) throws QuavetorException {
        try {
            Path path = Paths.get(filePath);
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
            Files.write(path, data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new QuavetorException(filePath, e);
        }
    }
}
