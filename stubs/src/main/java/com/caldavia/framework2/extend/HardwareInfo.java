/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.extend;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public final class HardwareInfo {
    private static final String[] SERIAL_FILES = {"/sys/class/dmi/id/board_serial", "/sys/class/dmi/id/product_serial"};

    private HardwareInfo() {
    }

    /** The board serial, else the product serial, as the system shows them (Linux DMI); null when neither is readable. */
    public static String getSerial() {
        for (String path : SERIAL_FILES) {
            try {
                String serial = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8).trim();
                if (!serial.isEmpty()) return serial;
            } catch (IOException | SecurityException ex) {
                // not shown here; try the next one
            }
        }
        return null;
    }

    /** Each interface's hardware address as upper-case hex without separators, e.g. "0A1B2C3D4E5F". */
    public static String[] getMacAddress() throws SocketException {
        List<String> macs = new ArrayList<>();
        Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
        if (all == null) return new String[0];
        for (NetworkInterface ni : Collections.list(all)) {
            byte[] mac = ni.getHardwareAddress();
            if (mac == null || mac.length == 0) continue;
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) sb.append(String.format("%02X", b));
            macs.add(sb.toString());
        }
        return macs.toArray(new String[0]);
    }
}
