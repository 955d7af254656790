/*
 * Opens and drives a link to a device either through a purejavacomm serial port or through an FTDI
 * wrapper, chosen by the sPort flag, and offers one set of read and write calls over both routes.
 * openPort picks the route: with no name, or an FTDI serial, it tries FTDI first; otherwise it
 * uses a port name directly or finds one by running an external port-listing helper and matching
 * its output lines by USB ID and serial. Every read and write first checks open, and a failed or
 * short transfer calls closeF100(1), so a caller must reopen after a false return. openRemember
 * and closeRemember reuse the portId kept from an earlier open.
 */
package f100;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import purejavacomm.CommPortIdentifier;
import purejavacomm.SerialPort;
import purejavacomm.UnsupportedCommOperationException;

public class serialDevIO {
	
	private SerialPort 		serialPort;
	private OutputStream 	outputStream;
	private InputStream  	inputStream;

	/**
	 * Only used to call sleep, which is static in Thread, so the pause applies to the thread
	 * running read whatever this field refers to.
	 */
	public Thread		caller;

	/**
	 * Guards every read and write; it is set only once the streams or the FTDI device are ready,
	 * and each close clears it before releasing anything.
	 */
	public boolean 		open = false;

	/**
	 * True sends calls to serialPort and its streams, false sends them to ftdi; closeF100 and
	 * closeSambaPort reset it to true.
	 */
	public boolean	sPort = true;		//Serial port or USB
	
	/**
	 * Request from the caller: null for auto-detect, a serial starting with "AR" other than
	 * "ARF101" for FTDI, an "ARF101" serial to be mapped to a port name, or a port name itself.
	 */
	public String		serPort;
	/**
	 * Port name or FTDI serial actually chosen by the last open; openRemember needs it to be
	 * non-null.
	 */
	public String		curPort;
	
	/**
	 * Filled by listPorts, which adds helper entries to both lists in step, but adds FTDI serials
	 * only to comSerials, after them.
	 */
	List<String>		comPorts;
	List<String>		comSerials;
	
	private FTDI		ftdi;
	/**
	 * Used by openPort and openRemember; macGuessPort may lower it to 115200.
	 */
	private int			baudRate = 230400;
	
	/**
	 * Full path of the port-listing helper that guessSambaPort, listPorts and serial2port run.
	 */
	private String		listComPortsExec;
	
	public CommPortIdentifier portId;
	
	/**
	 * Set by openSambaPort from guessSambaPort.
	 */
	public 	String sambaPort = null;		//Name of Samba port.

  public serialDevIO() {

	  serPort 	= null;
	  curPort 	= null;
	  portId = null;

	  comPorts	= new ArrayList<String>();
	  comSerials= new ArrayList<String>();
	  
	  String pathofjar;
	  listComPortsExec="";
	  
	  // Location of the running code, from which the helper path is built.
	  pathofjar = this.getClass().getProtectionDomain().getCodeSource().getLocation().getPath();

      try {
          // Plus signs are escaped first so that URL decoding keeps them as literal characters
          // instead of turning them into spaces; if decoding fails the path stays empty.
          listComPortsExec = URLDecoder.decode(pathofjar.replace("+", "%2B"), "UTF-8");
      } catch (Exception e) {};
      
      // For example ".../f100.exe" becomes ".../lib/listComPorts.exe"; a path without that name is
      // left unchanged.
      listComPortsExec = listComPortsExec.replace("f100.exe", "lib/listComPorts.exe");
      
      ftdi = new FTDI();
  }
  
  //Send a meaningless command to wake up the chip
  public void sendUSBWakeup()
  {
		byte		cmd[] = new byte[5];
		
		cmd[0] = 0x00;
		cmd[1] = 0x15;
		cmd[2] = 0x16;
		cmd[3] = 0x17;
		cmd[4] = 0x18;
		
		// Goes through write, so it uses whichever route is open and closes the link if the write
		// fails.
		write(cmd, 5);
  } 

  /**
   * Returns whether a link is open afterwards; a serial port is opened at baudRate with 8 data
   * bits, 1 stop bit, no parity and no flow control.
   */
  public boolean openPort() {
   
	// Releases any current port or FTDI handle before a new route is chosen.
	if (open) {
        closeF100(0);
     }

  	sPort = true;  	
	open = false;
  
  	// With no request the first FTDI device is tried; a serial starting with "AR" but not "ARF101"
  	// is opened only as FTDI.
  	if (serPort == null) {
  		openFTDI(null);
  	} else if (serPort.startsWith("AR") && !serPort.startsWith("ARF101")) {
  		sPort = false;
  		openFTDI(serPort);
  	}

	// Falls back to the first port the helper lists; when none is found winGuessPort sets sPort
	// false, and the serial branch below is skipped.
	if (!open && (serPort == null)) {
		winGuessPort();
	}
	
	if (serPort != null) {
		curPort = serPort;
	}

	if (!open && sPort && (curPort != null)) {
		// An "ARF101" serial is turned into a port name; if no helper line matches, curPort
		// becomes null and nothing is opened.
		if (curPort.startsWith("ARF101")) {
			curPort = serial2port(curPort);
		}
		
		if (curPort != null) {

			try {
			    portId = CommPortIdentifier.getPortIdentifier(curPort);
			    // Waits up to 2000 ms for the port to become free.
			    serialPort = (SerialPort) portId.open("F100", 2000);
			    // A 500 ms timeout keeps a blocking read from waiting forever.
			    serialPort.enableReceiveTimeout(500);
			    serialPort.disableReceiveFraming();
			    serialPort.disableReceiveThreshold();
			    serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
			    if (! serialPort.isReceiveTimeoutEnabled()) {
			    	System.out.println("no timeout");
			  	}
			} catch (Exception e) {
				System.err.println("exception11");
		    	System.err.println(e.toString());
		    	System.err.println(e.getMessage());
		    	System.err.println(e.getLocalizedMessage());
			    return false;
			}
	  		
	  		try {
	  			serialPort.setSerialPortParams(
	  					baudRate, 
	  							SerialPort.DATABITS_8, 
	  							SerialPort.STOPBITS_1, 
	  							SerialPort.PARITY_NONE);
	  		} catch (Exception e) {
	  				System.err.println("Error setting port parameters");
	  				System.err.println(e.getMessage());
	  				// The port is closed on each later failure so that it is not held while open
	  				// stays false.
	  				serialPort.close();
	  				return false;
	  		}
	  		
	  		try {
	  			outputStream 	= serialPort.getOutputStream();
	  			outputStream.flush();
	  			inputStream  	= serialPort.getInputStream();

	  		} catch (IOException e) {
	  			System.err.println("exception10");
	  			serialPort.close();
	  			return false;
	  		}
	  		open = true;
		}
	} 

    if (open) {
    	// Sent only after a successful open through either route.
    	sendUSBWakeup();
    }
    
   
   return open;
  }
  
  // This will open a port that has already been configured.
  //
  public boolean openRemember() {

	  // FTDI links are not reopened here and simply report success.
	  if (sPort == false) {
		  return true;
	  }

	  if (curPort == null) {
		  return false;
	  }
	  
	  // closeF100 and closeSambaPort clear portId, so this works only after closeRemember or while
	  // the port is still open.
	  if (portId == null) {
		  return false;
	  }
	  
	  if (open) {
		  // Frees the port for the open below.
		  closeRemember();
	  }
		
	  open = false;

	  			try {
	  			    // Same settings as openPort, reusing the identifier that it found.
	  			    serialPort = (SerialPort) portId.open("F100", 2000);
	  			    serialPort.enableReceiveTimeout(500);
	  			    serialPort.disableReceiveFraming();
	  			    serialPort.disableReceiveThreshold();
	  			    serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
	  			    if (! serialPort.isReceiveTimeoutEnabled()) {
	  			    	System.out.println("no timeout");
	  			  	}
	  			} catch (Exception e) {
	  				System.err.println("exception11");
	  		    	System.err.println(e.toString());
	  		    	System.err.println(e.getMessage());
	  		    	System.err.println(e.getLocalizedMessage());
	  			    return false;
	  			}
	  	  		
	  	  		try {
	  	  			serialPort.setSerialPortParams(
	  	  					baudRate, 
	  	  							SerialPort.DATABITS_8, 
	  	  							SerialPort.STOPBITS_1, 
	  	  							SerialPort.PARITY_NONE);
	  	  		} catch (Exception e) {
	  	  				System.err.println("Error setting port parameters");
	  	  				System.err.println(e.getMessage());
	  	  				serialPort.close();
	  	  				return false;
	  	  		}
	  	  		
	  	  		try {
	  	  			outputStream 	= serialPort.getOutputStream();
	  	  			outputStream.flush();
	  	  			inputStream  	= serialPort.getInputStream();

	  	  		} catch (IOException e) {
	  	  			System.err.println("exception10");
	  	  			serialPort.close();
	  	  			return false;
	  	  		}
	  	  		open = true;

    
   
   return open;
  }
  
  /**
   * Opens the port found by the VID_03EB&PID_6124 lookup at a fixed 115200 baud, with a longer 2 s
   * timeout. A failure to open the port returns false.
   */
  public boolean openSambaPort() {

	  // The helper is run again on each call, so the port name can change between opens.
	  sambaPort = guessSambaPort();
	  if (sambaPort == null) {
		  return false;
	  }

	  		try {
	  		    portId = CommPortIdentifier.getPortIdentifier(sambaPort);
	  		    serialPort = (SerialPort) portId.open("F100", 2000);
	  		    serialPort.enableReceiveTimeout(2000);
	  		    serialPort.disableReceiveFraming();
	  		    serialPort.disableReceiveThreshold();
	  		    serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
	  		    if (! serialPort.isReceiveTimeoutEnabled()) {
	  		    	System.out.println("no timeout");
	  		  	}
	  		} catch (Exception e) {
	  			System.out.println("exception11");
	  		    return false;
	  		}

	  		try {
	  			outputStream 	= serialPort.getOutputStream();
	  			inputStream  	= serialPort.getInputStream();
	  		} catch (IOException e) {
	  			System.out.println("exception10");
	  		}

	  		try {
	  			serialPort.setSerialPortParams(
	  					115200, 
	  							SerialPort.DATABITS_8, 
	  							SerialPort.STOPBITS_1, 
	  							SerialPort.PARITY_NONE);
	  		} catch (UnsupportedCommOperationException e) {
	  			serialPort.close();
	  			return false;
	  		}
	  		
	  		// The streams are fetched again after the parameters are set, and these are the ones
	  		// kept.
	  		try {
	  			outputStream 	= serialPort.getOutputStream();
	  			outputStream.flush();
	  			inputStream  	= serialPort.getInputStream();

	  		} catch (IOException e) {
	  			System.err.println("exception10");
	  			return false;
	  		}
	  		
	  		// A Samba link always uses the serial route.
	  		sPort = true;
	  		open = true;
  
   return true;
  }
  
  public boolean closeSambaPort() {

	  if (open == false) {
		return true;
	  }

	  // Cleared before closing, so later reads and writes return false at once even if a close
	  // throws.
	  open = false;

	  try {
		  outputStream.close();
		  inputStream.close();
		  serialPort.close();
		  // With portId and curPort dropped, openRemember cannot reopen this port.
		  portId = null;
	  } catch (Exception e) {
		  System.err.println(e.getMessage());
		  sPort = true;
		  return false;
	  }

	  sPort = true;
	  curPort = null;

	  return true;
  }

  /**
   * Closes the serial streams and port but keeps portId and curPort so that openRemember can
   * reopen them.
   */
  public boolean closeRemember() {
	  if (open == false) {
		return true;
	  }
	  
	  // There is nothing to close for FTDI, and open stays true.
	  if (sPort == false) {
		  return true;
	  }
	
	  open = false;
	
	  try {
		  if (sPort) {
			  outputStream.close();
			  inputStream.close();
			  serialPort.close();
		  }
	  } catch (Exception e) {
		  System.err.println(e.getMessage());
		  return false;
	  }
	
	  return true;
  }
  
  /**
   * force is passed only to ftdi.close and is ignored on serial; on success the route resets to
   * serial and curPort is cleared, while on an exception only sPort is reset.
   */
  public boolean closeF100(int force) {
	  if (open == false) {
		return true;
	  }

	  open = false;
	
	  try {
		  if (sPort) {
			  outputStream.close();
			  inputStream.close();
			  serialPort.close();
			  portId = null;
		  } else {
			  ftdi.close(force);
		  }
	  } catch (Exception e) {
		  System.err.println(e.getMessage());
		  sPort = true;
		  return false;
	  }
	
	  sPort = true;
	  curPort = null;
	  return true;
  }
  
  /**
   * Fills rsp from index 0 with exactly len bytes or returns false. On serial it polls available()
   * every 10 ms for at most 100 rounds, about one second; e.g. len 10 with 6 bytes in the first
   * round leaves rlen 4 for the next. On FTDI it loops until a one-second deadline.
   */
  public boolean read(byte	rsp[], int len) {
    int				cnt = 0, rlen = len;
    int				i = 0, avail = 0;
    
    if (open == false) {
    	return false;
    }
    
    if (sPort) {
	    while ((rlen > 0) && (i < 100)) {
		    try {
		    	avail = inputStream.available();
		    	if (avail > 0) {
		    		// Reads at most the remaining rlen; more bytes stay for the next read.
		    		cnt +=  inputStream.read(rsp, cnt, Math.min(avail, rlen));
		    	}
		    	rlen = len - cnt;
		    	caller.sleep(10);
		    	i++;
		    } catch (Exception e) {
		    	System.err.println("Error: Exception:"+e.getMessage());
		    	closeF100(1);
		    	return false;
		    }
	    }
    } else {
    		long stopTime = System.currentTimeMillis() + 1000; // 1 second limit
    		while (( rlen > 0) && (System.currentTimeMillis() < stopTime)) {
    			byte ftdiRet[];
    			// Each pass asks for the remaining rlen and copies at offset cnt.
    			ftdiRet = ftdi.read(rlen);
			    for (i = 0; i < ftdiRet.length; i++) {
			    	rsp[i + cnt] = ftdiRet[i];
			    }
			    cnt += ftdiRet.length;
			    rlen = len - cnt;
    		}
    }

    // A short read closes the link, so a caller that retries must reopen first.
    if (cnt < len) {
    	System.err.println("USB: Could not read all bytes, asked:"+String.valueOf(len)+"Got :"+String.valueOf(cnt));
    	closeF100(1);
        return false;
    }
    return true;
  }

  /**
   * Same as read(rsp, len) but stores from rsp[start]; on FTDI only one ftdi.read call is made.
   */
  public boolean read(byte	rsp[], int start, int len) {
	    int				cnt = 0, rlen = len;
	    int				i = 0, avail = 0;
	    
	    if (open == false) {
	    	return false;
	    }
	    
	    if (sPort) {
		    while ((rlen > 0) && (i < 100)) {
			    try {
			    	avail = inputStream.available();
			    	if (avail > 0) {
			    		// cnt+start keeps the destination offset, while cnt counts only the bytes
			    		// received.
			    		cnt +=  inputStream.read(rsp, cnt+start, Math.min(avail, rlen));
			    	}
			    	rlen = len - cnt;
			    	caller.sleep(10);
			    	i++;
			    } catch (Exception e) {
			    	System.err.println("Error: Exception:"+e.getMessage());
			    	closeF100(1);
			    	return false;
			    }
		    }
	    } else {
	    	byte ftdiRet[];
			ftdiRet = ftdi.read(len);
		    cnt = ftdiRet.length;
		    for (i = 0; i < cnt; i++) {
		    	rsp[i + start] = ftdiRet[i];
		    }
	    }

	    if (cnt < len) {
	    	System.err.println("USB: Could not read all bytes, asked:"+String.valueOf(len)+"Got :"+String.valueOf(cnt));
	    	closeF100(1);
	        return false;
	    }
	    return true;
	  }
  
  // USe this version to try a little longer
  
  public boolean read(byte	rsp[], int start, int len, int delay) {
	    // delay sets the number of 10 ms polling rounds on serial, e.g. 300 gives about three
	    // seconds; the FTDI path does not use it.
	    int				cnt = 0, rlen = len;
	    int				i = 0, avail = 0;
	    
	    if (open == false) {
	    	return false;
	    }
	    
	    if (sPort) {
		    while ((rlen > 0) && (i < delay)) {
			    try {
			    	avail = inputStream.available();
			    	if (avail > 0) {
			    		cnt +=  inputStream.read(rsp, cnt+start, Math.min(avail, rlen));
			    	}
			    	rlen = len - cnt;
			    	caller.sleep(10);
			    	i++;
			    } catch (Exception e) {
			    	System.err.println("Error: Exception:"+e.getMessage());
			    	closeF100(1);
			    	return false;
			    }
		    }
	    } else {
	    	byte ftdiRet[];
			ftdiRet = ftdi.read(len);
		    cnt = ftdiRet.length;
		    for (i = 0; i < cnt; i++) {
		    	rsp[i + start] = ftdiRet[i];
		    }
	    }

	    if (cnt < len) {
	    	System.err.println("USB: Could not read all bytes, asked:"+String.valueOf(len)+"Got :"+String.valueOf(cnt));
	    	closeF100(1);
	        return false;
	    }
	    return true;
	  }
  
  
  
  /**
   * Flushes and then waits 2 ms; any failure, including an interrupted sleep, is ignored.
   */
  void	hardFlush() {
	  try {
	  outputStream.flush();
	  TimeUnit.MILLISECONDS.sleep(2);		//This can slow down USB write
	  } catch (Exception e) {
	  }
  }
	  
  /**
   * Returns true only when every byte was handed over; ftdi.write must return 0 for success, and
   * any other result or any exception closes the link.
   */
  public boolean write(byte buf[], int bufLen) {
  	
      int wrLen;
      int cnt = 0;
      int ret = 0;
      
      if (open == false) {
      	System.err.println("write: not opened");
      	return false;
      }
      
      try {
    	  if (sPort) {
		      // For example, bufLen 130 gives two 63-byte packets (cnt 126) and then the last 4
		      // bytes, each followed by hardFlush.
		      wrLen = 63;
		      
		      // Send in packets of 63 bytes, then the remainder
		      for (int fullPackets = bufLen / wrLen; fullPackets > 0; fullPackets--) {
			      outputStream.write(buf, cnt, wrLen);
			      hardFlush();
			      cnt += wrLen;
		      }
		      
		      if (cnt < bufLen) {
			      outputStream.write(buf, cnt, bufLen - cnt);
			      hardFlush();
		      }
	      	  ret = 0;
        } else {
      	  ret = ftdi.write(buf, bufLen);
        }
      } catch (Exception e) {
    	  System.err.println("Error writing to USB: "+e.getMessage());
    	  closeF100(1);
    	  return false;
      }
      
    if (ret == 0) {  
    	return true;
    } else {
       	closeF100(1);
    	System.err.println("Error writing to USB");
    	return false;
    }    
  }
  
  /**
   * Serial only: in FTDI mode it returns false without closing the link. The whole range is
   * written at once with a single flush.
   */
  public boolean write(byte buf[], int start, int bufLen) {
  	
      int ret = 0;
      
      if (open == false) {
      	System.err.println("write: not opened");
      	return false;
      }
      
      try {
    	  if (sPort == false) {
    		  return false;
    	  }
	      
	      	  outputStream.write(buf, start, bufLen);
	      	  outputStream.flush();
      		  ret = 0;

      } catch (Exception e) {
    	  System.err.println("Error writing to USB: "+e.getMessage());
    	  closeF100(1);
    	  return false;
      }
      
    if (ret == 0) {  
    	return true;
    } else {
       	closeF100(1);
    	return false;
    }    
  }
  
  /**
   * Returns 0 when no serial stream has been opened yet or when the query throws.
   */
  public int available() {

	  if (inputStream == null) {
		  return 0;
	  }
	  try {
		  return inputStream.available();
	  } catch (Exception e) {
		  return 0;
	  }
	  
  }
  
  public void flush() {
	  if (outputStream == null) {
		  return;
	  }
	  
	  try {
		  outputStream.flush();
	  } catch (Exception e) {
	  }
	  
  }
  //----------------------------------------------------------------------------------
    public boolean macGuessPort() {

  	Enumeration 	 portList;
  	CommPortIdentifier portId;

     // Takes the first serial port whose name contains neither "Bluetoo" nor "Wireless" and starts
     // with "tty.usb"; "tty.usbserial-AR" names get 230400 baud and other "tty.usb" names get
     // 115200.
     portList = CommPortIdentifier.getPortIdentifiers();
     
     while (portList.hasMoreElements()) {
       portId = (CommPortIdentifier) portList.nextElement();
       
       if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
           if (!portId.getName().contains("Bluetoo") && !portId.getName().contains("Wireless")) {
               if (portId.getName().startsWith("tty.usbserial-AR")) {
               	curPort = portId.getName();
                 	sPort = true;
                 	baudRate = 230400;
                 	return true;
               } else if (portId.getName().startsWith("tty.usb")) {
                  	curPort = portId.getName();
                  	sPort = true;
                  	baudRate = 115200;
                  	return true;
               }
           }
       } 
     }
     return false;
  }
    
  /**
   * Uses the first entry of comPorts, which holds only helper lines with an "ARF101" serial.
   */
  public boolean winGuessPort() { 
  	listPorts();

  	if (! comPorts.isEmpty()) {
	    curPort = comPorts.get(0);
	    sPort = true;
	    return true;
  	}
  	
  	sPort = false;
  	return false;
  }
  
  /**
   * Keeps the port of the last line containing the ID string, cut before the character that
   * precedes the first '-'; e.g. "COM7 - ..." gives "COM7". Returns null when nothing matches, the
   * result is empty, or running or reading fails.
   */
  public String guessSambaPort() { 
	    String port = null;

	    try {
	      Process p = Runtime.getRuntime().exec(listComPortsExec);
	      BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
	      String s;

	      while ((s = stdInput.readLine()) != null)  {
	        if (s.contains("VID_03EB&PID_6124")) {
	        	port = s.substring(0, s.indexOf('-')-1);
	        }
	      }
	      stdInput.close();

	    } catch (Exception e) {
	      System.err.println(e.getMessage());
	      return null;
	    }
	    
	    if ((port != null) && (port.length() > 0)) {
	    	return port;
	    }

	    return null;
	  }
  
  /**
   * Returns 0 on success and -1 if the helper or ftdi.init throws; both lists are cleared first,
   * so a failure can leave them partly filled.
   */
  public int listPorts() {
	  String port = null;
	  
	  comPorts.clear();
	  comSerials.clear();
	  
	  System.err.println("listports");
	    try {
	      Process p = Runtime.getRuntime().exec(listComPortsExec);
	      BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
	      String s;

	      while ((s = stdInput.readLine()) != null)  {
	        if (s.contains("VID_03EB&PID_2404")) {
	        	// +18 skips the 17-character ID string and one separator, leaving the rest of the
	        	// line as the serial.
	        	String serial = s.substring(s.lastIndexOf("VID_03EB&PID_2404")+18);
	        	if (serial.startsWith("ARF101")) {
		        	comSerials.add(serial);
		        	port  = s.substring(0, s.indexOf('-')-1);
		        	comPorts.add(port);
	        	}
	        }
	      }
	      stdInput.close();
          
	      // FTDI serials go only into comSerials, so comPorts.get(i) pairs with comSerials.get(i)
	      // just for i below comPorts.size().
	      int numDevices = ftdi.init();
	      
	      if (numDevices > 0) {
		      for (int i = 0; i < numDevices; i++) {
		    	  String serial = ftdi.getSerial(i);
		    	  if (serial.startsWith("AR")) {
			    	  comSerials.add(serial);
		    	  }
		      }
	      }
          
	      return 0;
	    } catch (Exception e) {
	      System.err.println(e.getMessage());
	      return -1;
	    }
  }
  
  /**
   * Returns the port of the first helper line whose serial equals inSerial exactly, or null
   * otherwise.
   */
  public String serial2port(String inSerial) {

	    try {
	      Process p = Runtime.getRuntime().exec(listComPortsExec);
	      BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
	      String s;

	      while ((s = stdInput.readLine()) != null)  {
	        if (s.contains("VID_03EB&PID_2404")) {
	        	// The same +18 offset as in listPorts: it skips the ID string and one separator.
	        	String serial = s.substring(s.lastIndexOf("VID_03EB&PID_2404")+18);
	        	if (serial.contentEquals(inSerial)) {
	        		stdInput.close();
	        		return s.substring(0, s.indexOf('-')-1);

	        	}
	        }
	      }
	      stdInput.close();

	    } catch (Exception e) {
	      System.err.println(e.getMessage());
	      return null;
	    }
	    
	    return null;
	  }

/**
 * With a name it opens that serial; with null it opens the first device and stores its serial in
 * curPort. ftdi.open must return 0 for success; on any other result or an exception, this method
 * leaves open and sPort unchanged.
 */
void openFTDI(String port) {
	try {
		
		int numDevices = ftdi.init();
		
		if (port != null) {
			if (ftdi.open(port) == 0) {
				sPort = false;
				open = true;
			}
		} else {
			if (numDevices > 0) {
				curPort = ftdi.getSerial(0);
				if (ftdi.open(curPort) == 0) {
					sPort = false;
					open = true;
				}
			}
		}
	} catch (Exception e) {
		System.err.println(e.getMessage());
	}
}
}
