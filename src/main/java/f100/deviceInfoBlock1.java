package f100;

/**
 * Contains information received as part of the getDeviceInfo command
 */

public class deviceInfoBlock1 {

    /**
     * Java shorts and bytes are signed, so an unsigned field above 32767 or 127 reads as negative
     * until it is masked.
     */
    short globalError;       //global program error code
    byte commErrors;         //communication errors
    byte flashErrors;        //flash rw/erase errors
    short deviceSerial;      //F101 usb serial number
    short freePages;         //number of free (available) memory pages
    short seqPagePtr;        //sequence pages pointer
    short numFiles;          //the number of currently EC programs loaded
    byte f100SWVer;         //the current version number of EC program on F100 device
    byte bootCodeVer;       //the current version number of EC bootcode
    int features;            //a var to indicate pwroptions /misc features
    int bootSize;         //the size of the boot section
    int date;               //longformat creation date
    short bootPg;
    short bootCRC;
    short SBCRC;
    int magic;

    /**
     * Fields keep their default value of zero until they are filled from a getDeviceInfo reply.
     */
    deviceInfoBlock1(){
    }

};
