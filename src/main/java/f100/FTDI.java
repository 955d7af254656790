package f100;

import java.net.URLDecoder;

/**
 * This class implements a wrapper to native C functions put into a dynamic link library that is loaded
 * relative to the location of the running program.
 */

public class FTDI {
    String decodedPath;
    public native int init();
    public native String getSerial(int h);
    public native int open(String devName);
    public native void close(int h);
    public native int write(byte[] buff, int size);
    public native byte[] read(int bCount);

    // the library is expected in lib/ next to the executable
    FTDI(){
        // This location is URL-encoded (for example a space appears as %20), so it must be decoded
        // before it is used as a file path.
        String path=this.getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
        try {
            decodedPath = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {}
        // The library path is formed by replacing the executable name, so the path is unchanged
        // unless it contains "f100.exe".
        System.load(decodedPath.replace("f100.exe", "lib/ARFTDI.dll"));
    }

}
