/*
 * Flashes a firmware image into a device over a serial link by sending text commands to its
 * bootloader through sdIO, and reports progress and errors in stat1Block.largeMsg. start sends
 * "N#", loads lib/f100.bin and writes it 512 bytes at a time through writeFlashPage.
 * writeFlashPage sends controller commands as "W" writes and page data as four 128-byte "S"
 * transfers, calling waitFSR between steps. waitFSR polls a status word read through
 * sambaReadWord, and every command is followed by myUSBFlush, which flushes and pauses 2 ms. sdIO
 * and stat1Block must be assigned before start is called.
 */
package f100;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class samProg {

    static String messageString = "a";
    static int done = 0;
    static int EEFC0_FSR = 0x400E0A08;
    static int EEFC1_FSR = 0x400E0C08;
    int planes = 2;
    int dstAddr = 512*1024; //512K
    /**
     * Holds the whole image loaded by start and is replaced on each call.
     */
    byte [] fileData;    

    public serialDevIO sdIO = null;
    /**
     * start writes progress text and error messages to its largeMsg field.
     */
    public statusBlock stat1Block = null;
        
    /**
     * Formats the first len bytes as two-digit lowercase hex, each followed by a colon, so {0x0A,
     * 0xFF} gives "0a:ff:" with a trailing colon.
     */
    String byteArrayToHex(byte[] a, int len) {
       StringBuilder sb = new StringBuilder();
       for(int i = 0; i < len; i++){
          sb.append(String.format("%02x:", a[i] & 0xff));
       }
       return sb.toString();
    }
    
    /**
     * Fills exactly len bytes of dest and pads with zeros once src runs out, so the last partial
     * page of an image is written as a full 512 bytes.
     */
    void bytesCopy(byte [] dest, byte [] src, int start, int len) {
      for(int i=0; i<len; i++) {
        if((i+start) < src.length) {
          dest[i] = src[i+start];
        }
        else {
          dest[i] = 0;
        }
      }
    }
    
    /**
     * Sends a 12-character read command such as "w400A0008,4#" and builds the reply into a 32-bit
     * value.
     */
    long sambaReadWord(int addr) {
        int retn = 0;
        long resp = 0;
        byte [] rsp = new byte [256];

        String cmdstr = "w" + String.format("%08X",addr) + ",4#";
        byte [] cmd = cmdstr.getBytes();
        sdIO.write(cmd,0,12);    
        myUSBFlush();
        long stopTime = System.currentTimeMillis() + 1000; // 1 second limit; no answer reads as 0
        while ((retn = sdIO.available()) == 0 && System.currentTimeMillis() < stopTime);
        // Reads only what has arrived so far; if fewer than four bytes came in, the rest of rsp
        // stays zero.
        retn = sdIO.available();
        sdIO.read(rsp,0,retn);
        // The reply is little-endian: bytes 01 02 03 04 give 0x04030201.
        resp = rsp[3] & 0xFF;
        resp = resp << 8;
        resp = resp | (rsp[2] & 0xFF);
        resp = resp << 8;
        resp = resp | (rsp[1] & 0xFF);
        resp = resp << 8;
        resp = resp | (rsp[0] & 0xFF);
        return resp;
    }
    /**
     * Asks for 0x200 = 512 bytes from addr and reads them straight into buf at the running offset,
     * so buf must hold at least every byte received.
     */
    void sambaReadPage(byte [] buf, int addr) {
        int rcvCnt = 0;
        byte [] rsp = new byte [1024];
        String cmdstr = "R" + String.format("%08X",addr) + ",00000200#";
        byte [] cmd = cmdstr.getBytes();
        sdIO.write(cmd,0,19);    
        myUSBFlush();
        // This loop has no time limit and ends only once 512 or more bytes have been counted.
        while(rcvCnt < 512) {
           int retn = sdIO.available();
           if(retn > 0) {
              sdIO.read(buf,rcvCnt,retn);     
              rcvCnt += retn;
           }
        }
    }
    
    /**
     * Any exception from the flush or the sleep is swallowed, so callers never see a write failure
     * here.
     */
    void myUSBFlush() {
       try {
          sdIO.flush();
        TimeUnit.MILLISECONDS.sleep(2);
       }
       catch(Exception e) {
       }
     }
    
    /**
     * Each poll can itself take up to one second if no reply comes, and a missing reply reads as
     * 0, which counts as not ready.
     */
    boolean waitFSR() {
       int tries = 0;
       long fsr0 = 1;
       // poll the flash status register until its ready bit is set
       while(++tries <= 1000) {
          fsr0 = sambaReadWord(0x400A0008);
          if((fsr0 & 1) == 1) break;
          try {
            TimeUnit.MICROSECONDS.sleep(100);
          }
          catch(Exception e) {
          }
       }
       // tries only passes 1000 when the loop ran out without the break.
       if(tries > 1000) {
        System.out.println("Flash not ready after 1000 tries!");
        return false;
       }
       return true;
    }
        
    /**
     * Returns false with a message in largeMsg if the device does not answer within a second, the
     * file is missing, an IOException occurs or any page write times out.
     */
    public boolean start() {   
       byte [] cmd = new byte [256];
       byte [] rsp = new byte [256];
       
       try {
           cmd[0] = 'N';
           cmd[1] = '#';
           sdIO.write(cmd,0,2);
           myUSBFlush();
           long stopTime = System.currentTimeMillis() + 1000; // 1 second limit
           while(sdIO.available() == 0 && System.currentTimeMillis() < stopTime);
           if(sdIO.available() == 0) {
             stat1Block.largeMsg = "Error updating firmware!";
             return false;
           }
           
           int retn = sdIO.available();
           // The reply to "N#" is read and discarded.
           sdIO.read(rsp,0,retn);
           // The path is relative to the working directory.
           File file = new File("lib/f100.bin");
           if (!file.exists()) {
             System.out.println("Error reading f100.bin");
             stat1Block.largeMsg = "Error reading f100.bin";
             return false;
           }
           fileData = new byte[(int) file.length()];
           byte [] pageData = new byte[512];
           DataInputStream dis = new DataInputStream(new FileInputStream(file));
           dis.readFully(fileData);
           dis.close();
              
           // Rounds up to whole pages: a 1000-byte file gives (1000 + 511) / 512 = 2 pages.
           long pages = (file.length() + 511) / 512;
           int ptr = 512;
           for(int page = 1; page < pages; page++) {
              stat1Block.largeMsg = "\nUpdating firmware, do not interrupt!: " + String.valueOf(page * 100 / 76) + "%";
              bytesCopy(pageData,fileData,ptr,512);
              // File page n goes to flash page n + 32, so with 2 pages the bytes 512 to 1023,
              // zero-padded past 1000, land in flash page 33.
              if(!writeFlashPage(page + 32,pageData)) return false;
              ptr += 512;              
           }
           stat1Block.largeMsg = "\nUpdating firmware: 99%";
           // File page 0 goes to flash page 32 only after every other page has been written.
           bytesCopy(pageData,fileData,0,512);           
           // Checked like the other pages; waitFSR is polled again right after.
           if(!writeFlashPage(32, pageData)) return false;
           if(!waitFSR()) return false;
           stat1Block.largeMsg = "\nNearly done! One last step.\n\nPlease turn off the generator, wait 4 seconds, turn it back on and the generator is ready to use. ";
       }
       catch(IOException e) {
          System.out.println("Exception1");
          System.out.println(e.getLocalizedMessage());
          stat1Block.largeMsg = "Error updating firmware!";
          return false;
       }
       return true;
    }
    
    /**
     * data must hold at least 512 bytes; returns false as soon as any ready-wait times out.
     */
    public boolean writeFlashPage(int page, byte [] data) {
       int arg;
       String cmdstr;
       byte [] cmd;
       
       // The page number is placed from bit 8 up: page 33 gives spage 0x2100, so the first command
       // argument is 0xA5002103.
       int spage = page << 8;
              
//       flash controller commands for this page
       arg = 0xA5000003 | spage;
       cmdstr = String.format("W400A0004,%08X#",arg);
       cmd = cmdstr.getBytes();
       // Each "W400A0004,XXXXXXXX#" command is exactly 19 characters, which is why 19 bytes are
       // sent.
       sdIO.write(cmd,0,19);
       myUSBFlush();
       if(!waitFSR()) return false;
      
       arg = 0xA5000005 | spage;       
       cmdstr = String.format("W400A0004,%08X#",arg);
       cmd = cmdstr.getBytes();
       sdIO.write(cmd,0,19);
       myUSBFlush();
       if(!waitFSR()) return false;
       
       arg = 0xA5000002 | spage;       
       cmdstr = String.format("W400A0004,%08X#",arg);
       cmd = cmdstr.getBytes();
       sdIO.write(cmd,0,19);
       myUSBFlush();
       if(!waitFSR()) return false;

      
//       write page
       cmdstr = "S" + String.format("%08X",page * 512) + ",00000080#";
       // Each 19-character S command announces 0x80 = 128 bytes at the given address and the data
       // follows at once; for page 33 the four addresses are 0x4200, 0x4280, 0x4300 and 0x4380.
       cmd = cmdstr.getBytes();
       sdIO.write(cmd,0,19);
       myUSBFlush();
       sdIO.write(data,0,128);
       myUSBFlush();

       cmdstr = "S" + String.format("%08X",page * 512 + 128) + ",00000080#";
       cmd = cmdstr.getBytes();
       sdIO.write(cmd,0,19);
       myUSBFlush();
       sdIO.write(data,128,128);
       myUSBFlush();

       cmdstr = "S" + String.format("%08X",page * 512 + 256) + ",00000080#";
       cmd = cmdstr.getBytes();
       sdIO.write(cmd,0,19);
       myUSBFlush();
       sdIO.write(data,256,128);
       myUSBFlush();

       cmdstr = "S" + String.format("%08X",page * 512 + 384) + ",00000080#";
       cmd = cmdstr.getBytes();
       sdIO.write(cmd,0,19);
       myUSBFlush();
       sdIO.write(data,384,128);
       myUSBFlush();
       if(!waitFSR()) return false;
      
       // A final controller command for the same page, whose readiness is the method's result.
       arg = 0xA5000001 | spage;       
       cmdstr = String.format("W400A0004,%08X#",arg);
       cmd = cmdstr.getBytes();
       sdIO.write(cmd,0,19);
       myUSBFlush();
       return waitFSR();
    }
    
    /**
     * Always targets page 33 and prints each command to the console; the ready-wait results do not
     * change the flow and nothing is returned.
     */
    public void writeUserPage(byte [] data) {
       int page = 33;
       int arg;
       String cmdstr;
       byte [] cmd;
              
//       flash controller commands
       arg = 0xA5000003;
       // Unlike writeFlashPage, these controller arguments carry no page bits.
       cmdstr = String.format("W400A0004,%08X#",arg);
       System.out.println(cmdstr);
       cmd = cmdstr.getBytes();
       sdIO.write(cmd,0,19);
       myUSBFlush();
       waitFSR();

       
       arg = 0xA500000E;       
       cmdstr = String.format("W400A0004,%08X#",arg);
       cmd = cmdstr.getBytes();
       sdIO.write(cmd,0,19);
       myUSBFlush();
       waitFSR();


//       write page
       cmdstr = "S" + String.format("%08X",page * 512) + ",00000080#";
       // The data goes to 33 * 512 = 0x4200 in four 128-byte pieces, as in writeFlashPage.
       cmd = cmdstr.getBytes();
       System.out.println(cmdstr);
       sdIO.write(cmd,0,19);
       myUSBFlush();
       sdIO.write(data,0,128);
       myUSBFlush();

       cmdstr = "S" + String.format("%08X",page * 512 + 128) + ",00000080#";
       cmd = cmdstr.getBytes();
       System.out.println(cmdstr);
       sdIO.write(cmd,0,19);
       myUSBFlush();
       sdIO.write(data,128,128);
       myUSBFlush();

       cmdstr = "S" + String.format("%08X",page * 512 + 256) + ",00000080#";
       cmd = cmdstr.getBytes();
       System.out.println(cmdstr);
       sdIO.write(cmd,0,19);
       myUSBFlush();
       sdIO.write(data,256,128);
       myUSBFlush();

       cmdstr = "S" + String.format("%08X",page * 512 + 384) + ",00000080#";
       cmd = cmdstr.getBytes();
       System.out.println(cmdstr);
       sdIO.write(cmd,0,19);
       myUSBFlush();
       sdIO.write(data,384,128);
       myUSBFlush();
       waitFSR();

      
       // The closing controller command, followed by one more ready-wait.
       arg = 0xA500000D;       
       cmdstr = String.format("W400A0004,%08X#",arg);
       cmd = cmdstr.getBytes();
       sdIO.write(cmd,0,19);
       myUSBFlush();
       waitFSR();
    }
}
