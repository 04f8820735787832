// Stand-in for the FTDI D2XX Android driver's device handle (see D2xxManager). Its attacher says what it
// answers to each command; it makes up no reply of its own and keeps bytes queued until they are read.
package com.ftdi.j2xx;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FT_Device {

    private final Map<String, String> answers = new HashMap<>();
    private final List<String> commands = new ArrayList<>();
    private final StringBuilder pending = new StringBuilder();
    private final ByteArrayOutputStream queue = new ByteArrayOutputStream();
    private boolean open;
    private int baudRate;
    private short flowControl;

    /** The device answers {@code reply} each time {@code command} (the text before its \r) is written. */
    public synchronized FT_Device answer(String command, String reply) {
        answers.put(command, reply);
        return this;
    }

    /** Bytes the device sends unprompted, such as a streamed reading. */
    public synchronized void send(String data) {
        queue.write(data.getBytes(StandardCharsets.US_ASCII), 0, data.length());
    }

    /** The commands written so far, without their \r. */
    public synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    /** A newly opened handle keeps none of the settings of the one before. */
    synchronized void open() {
        open = true;
        baudRate = 0;
        flowControl = 0;
    }

    /** The baud rate and flow control set on the open handle, 0 until set. */
    public synchronized int baudRate() {
        return baudRate;
    }

    public synchronized short flowControl() {
        return flowControl;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized void close() {
        open = false;
    }

    public synchronized int getQueueStatus() {
        return open ? queue.size() : -1;
    }

    /**
     * Returns at once with what is queued, possibly 0 bytes; the D2XX read waits up to its read
     * timeout for the requested length.
     */
    public synchronized int read(byte[] data, int length) {
        byte[] all = queue.toByteArray();
        int n = Math.min(length, all.length);
        System.arraycopy(all, 0, data, 0, n);
        queue.reset();
        queue.write(all, n, all.length - n);
        return n;
    }

    public synchronized int write(byte[] data, int length) {
        if (!open) {
            return -1;
        }
        pending.append(new String(data, 0, length, StandardCharsets.US_ASCII));
        int end;
        while ((end = pending.indexOf("\r")) >= 0) {
            String command = pending.substring(0, end);
            pending.delete(0, end + 1);
            commands.add(command);
            String reply = answers.get(command);
            if (reply != null) {
                send(reply);
            }
        }
        return length;
    }

    /**
     * Ignores mask and mode, unlike the D2XX call, which sets the chip's bit mode.
     */
    public boolean setBitMode(byte mask, byte mode) {
        return open;
    }

    public synchronized boolean setBaudRate(int baudRate) {
        this.baudRate = baudRate;
        return open;
    }

    /**
     * Ignores its arguments, unlike the D2XX call, which sets data bits, stop bits and parity on
     * the chip.
     */
    public boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        return open;
    }

    public synchronized boolean setFlowControl(short flowControl, byte xon, byte xoff) {
        this.flowControl = flowControl;
        return open;
    }
}
