/*
 * Lazily creates one shared loader that reads a classpath resource fully into a byte array,
 * copying through a 100-byte buffer until read returns -1. Any exception, including the one raised
 * when getResourceAsStream finds nothing and returns null, is printed and turns into a null
 * result. The stream is closed in finally whether or not reading succeeded.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

public final class ResourceLoader {

    private static ResourceLoader instance;

    public static ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    public final byte[] readResource(String resourceName) {
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(getClass().getResourceAsStream(resourceName));

            ByteArrayOutputStream byteArrayOutputStream;
            byteArrayOutputStream = new ByteArrayOutputStream();

            byte[] bytes;
            bytes = new byte[100];

            int bytesRead;
            while ((bytesRead = dataInputStream.read(bytes)) != -1) {
                byteArrayOutputStream.write(bytes, 0, bytesRead);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            System.out.println("Err loading " + resourceName + ": " + e.getMessage());
            return null;
        } finally {
            try {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
