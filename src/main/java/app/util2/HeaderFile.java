/*
 * Detects files that begin with a fixed 8-byte magic number, and removes those first 8 bytes. It
 * does this by copying the rest into a sibling file and swapping that copy in for the original.
 * isEncryptedFile reads only the first long. stripFileHeader drops the first 8 bytes of any file,
 * whether or not the magic is present.
 */
package app.util2;

import app.StringDecoder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class HeaderFile {

    private static final long FILE_HEADER_MAGIC = -8552249625308161526L;

    public boolean isEncryptedFile(String filePath) {
        boolean found = false;
        try {
            DataInputStream input = new DataInputStream(new FileInputStream(filePath));
            // readLong reads 8 bytes as a big-endian long. A shorter file throws EOFException,
            // which is an IOException, so the result stays false.
            long magic = input.readLong();
            if (magic == FILE_HEADER_MAGIC) found = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return found;
    }

    // Copies everything after the 8-byte header into a temporary file, then replaces the original with it.
    public void stripFileHeader(String filePath) throws IOException {
        final String extension = StringDecoder.decode(new byte[]{}, new byte[]{});
        File file = new File(filePath);
        // The copy sits in the same directory as the original, named after it with a decoded
        // suffix added.
        File decryptedFile = new File(file.getParent(), file.getName() + extension);
        RandomAccessFile inputFile = new RandomAccessFile(file, StringDecoder.decode(new byte[]{120}, new byte[]{10, 30}));
        RandomAccessFile outputFile = new RandomAccessFile(decryptedFile, StringDecoder.decode(new byte[]{-59, 70}, new byte[]{-73, 49}));

        inputFile.seek(0L);
        // Skips the 8-byte header so that only the bytes after it are copied.
        inputFile.skipBytes(8);
        int read;
        byte[] buffer = new byte[1024 * 1024];
        // Copies in 1 MiB chunks and writes only as many bytes as each read returned; read gives
        // -1 at the end of the file.
        while ((read = inputFile.read(buffer)) != -1) {
            outputFile.write(buffer, 0, read);
        }
        inputFile.close();
        outputFile.close();
        // Both files are closed first. Then the original is deleted and the copy is renamed to
        // take its name and place.
        file.delete();
        decryptedFile.renameTo(file);
    }
}
