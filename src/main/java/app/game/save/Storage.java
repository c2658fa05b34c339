/*
 * One shared instance buffers a whole record in memory: openRead loads the file into a byte stream
 * for the read calls, and openWrite collects writes that closeWrite saves in one go, replacing the
 * file. Reads and writes use separate buffers, so one read and one write can be open at once, but
 * a second openWrite discards the first one's buffer.
 */
package app.game.save;

import com.mr.anhei.small.ad.Diablo3_Small_ad;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Named records of ints and booleans, written and read in order, kept as files in the app's
 * private storage so that they survive a restart.
 */
public final class Storage {
    private static Storage instance;
    private DataInputStream in;
    private ByteArrayOutputStream bytes;
    private DataOutputStream out;
    private String writing;

    public static Storage getInstance() {
        if (instance == null) {
            instance = new Storage();
        }
        return instance;
    }

    private static File file(String record) {
        File dir = new File(Diablo3_Small_ad.instance.getFilesDir(), "records");
        // Creates the records folder on every call, so the first write finds it.
        dir.mkdirs();
        return new File(dir, record);
    }

    public static boolean exists(String record) {
        // An empty name never counts as a record and is rejected before the disk is touched.
        return record.length() > 0 && file(record).exists();
    }

    public void openRead(String record) {
        // A missing or unreadable record becomes an empty stream, so every read then gives 0 or
        // false.
        try {
            in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(file(record).toPath())));
        } catch (IOException e) {
            in = new DataInputStream(new ByteArrayInputStream(new byte[0]));
        }
    }

    /** Reads the next int; a record that ends early gives 0. */
    public int readInt() {
        try {
            return in.readInt();
        } catch (IOException e) {
            return 0;
        }
    }

    public int readValue() {
        return readInt();
    }

    public boolean readBoolean() {
        try {
            return in.readBoolean();
        } catch (IOException e) {
            return false;
        }
    }

    public void closeRead() {
        in = null;
    }

    public void openWrite(String record) {
        writing = record;
        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
    }

    public void write(int value) {
        try {
            out.writeInt(value);
        } catch (IOException e) {
            // Write failures surface as unchecked exceptions instead of being lost.
            throw new IllegalStateException(e);
        }
    }

    public void write(boolean value) {
        try {
            out.writeBoolean(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void closeWrite() {
        // Requires a preceding openWrite; the file is truncated and rewritten from the buffer.
        try (FileOutputStream file = new FileOutputStream(file(writing))) {
            file.write(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        out = null;
        bytes = null;
    }
}
