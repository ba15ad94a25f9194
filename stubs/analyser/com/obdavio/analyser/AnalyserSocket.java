/*
 * Stand-in for the flue-gas analyser (a device), for Robolectric: a shadow of
 * android.bluetooth.BluetoothSocket whose far end answers as the analyser does. Each write is one
 * request: the screen request with an 1801-byte screen frame, [6,0,6] with a 643-byte data frame,
 * [0x11,0,0x11] with a 17-byte status frame and the special order with a 57-byte frame of the
 * four screen layouts. A key frame [7, code, code+7] gets no answer. Every write is recorded.
 * The frames are hex text files (screen.hex, data.hex, status.hex, layouts.hex) in the folder
 * that the setting analyser.frames names (default stubs/frames), read at each request.
 * Switched off, a connect throws IOException and requests go unanswered; a connect after a
 * close works, as with a real device.
 */
package com.obdavio.analyser;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@Implements(BluetoothSocket.class)
public class AnalyserSocket {

    private static final byte[] SCREEN = {32, 6, 4, 0, 0, 0, (byte) 0x80, 3, 0};
    private static final byte[] DATA = {6, 0, 6};
    private static final byte[] STATUS = {0x11, 0, 0x11};
    private static final byte[] LAYOUTS = {32, 1, 4, 0, 0, (byte) 0xA9, 24, 0, 0};

    private static volatile boolean on = true;
    private static final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());

    private final Object lock = new Object();
    private byte[] pending = new byte[0];
    private boolean connected;

    /**
     * Pairs the analyser with the phone under the name and address that the settings
     * analyser.name and analyser.address give, with Bluetooth on.
     */
    public static BluetoothDevice pair() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(System.getProperty("analyser.address", "00:12:6F:20:4A:31"));
        shadowOf(device).setName(System.getProperty("analyser.name", "Analyser"));
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        shadowOf(adapter).setEnabled(true);
        return device;
    }

    /** Switches the analyser on or off. */
    public static void setOn(boolean isOn) {
        on = isOn;
    }

    /** Every write the app has made to the analyser, oldest first. */
    public static List<byte[]> received() {
        return received;
    }

    /** Back to on, with nothing received. */
    public static void reset() {
        on = true;
        received.clear();
    }

    @Implementation
    protected void connect() throws IOException {
        if (!on) {
            throw new IOException("The analyser does not answer");
        }
        synchronized (lock) {
            pending = new byte[0];
            connected = true;
        }
    }

    @Implementation
    protected void close() {
        synchronized (lock) {
            pending = new byte[0];
            connected = false;
        }
    }

    @Implementation
    protected InputStream getInputStream() {
        return input;
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return output;
    }

    private final InputStream input = new InputStream() {
        @Override
        public int available() {
            synchronized (lock) {
                return pending.length;
            }
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            synchronized (lock) {
                if (!connected) {
                    throw new IOException("socket closed");
                }
                int n = Math.min(len, pending.length);
                System.arraycopy(pending, 0, b, off, n);
                pending = Arrays.copyOfRange(pending, n, pending.length);
                return n;
            }
        }
    };

    private final OutputStream output = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            byte[] request = Arrays.copyOfRange(b, off, off + len);
            synchronized (lock) {
                if (!connected) {
                    throw new IOException("socket closed");
                }
                received.add(request);
                String frame = frameFor(request);
                if (on && frame != null) {
                    byte[] answer = load(frame);
                    byte[] joined = Arrays.copyOf(pending, pending.length + answer.length);
                    System.arraycopy(answer, 0, joined, pending.length, answer.length);
                    pending = joined;
                }
            }
        }
    };

    private static String frameFor(byte[] request) {
        if (Arrays.equals(request, SCREEN)) return "screen.hex";
        if (Arrays.equals(request, DATA)) return "data.hex";
        if (Arrays.equals(request, STATUS)) return "status.hex";
        if (Arrays.equals(request, LAYOUTS)) return "layouts.hex";
        return null;
    }

    private static byte[] load(String name) throws IOException {
        File file = new File(System.getProperty("analyser.frames", "stubs/frames"), name);
        String[] hex = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).trim().split("\\s+");
        byte[] frame = new byte[hex.length];
        for (int i = 0; i < hex.length; i++) {
            frame[i] = (byte) Integer.parseInt(hex[i], 16);
        }
        return frame;
    }
}
