/*
 * Runs the main window of a desktop editor for generator program files. It loads and saves program
 * text, and keeps a ten-entry recent-file list and other settings in a properties file under the
 * user's home folder. Button and menu actions become numeric codes written to dt.cmd. The @Action
 * methods are bound to menu items and tool bar buttons through the framework action map built in
 * initComponents, and loads and saves run as framework Tasks whose succeeded methods update the
 * title, editor text and modified flag. A 225 ms Swing timer polls dt's status fields and,
 * according to curstate, shows device information or the run display and starts reruns. The
 * constructor reads the configuration before initComponents, because the menu and button fonts use
 * the sizes it reads.
 */
package f100;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.Task;
import org.jdesktop.application.TaskMonitor;

/**
 * The application's main frame.
 */
public class f100View extends FrameView {
    /**
     * The document being edited. setFile keeps the window title and the "file" property event in
     * step with it, and a new document uses the relative name untitled.frq.
     */
    private File file;
    /**
     * True after any edit to textArea. Through setModified it drives the enabled state of the save
     * action, and ConfirmExit asks before quitting while it is set.
     */
    private boolean modified;
    private static f100Common fc;
    private static devThread dt;
    /**
     * Copied from dt.devInfo by the status timer when an info result arrives, and read only to
     * build the info text.
     */
    deviceInfoBlock1 devInfo;
    /**
     * A javax.swing.Timer fires on the Swing event thread, so it shares curstate, repeatCnt and
     * stopRepeat with the action methods without crossing threads.
     */
    private final Timer statusTimer;
    /**
     * States of the status timer; no state 2 is defined. DEVINFO waits for one info result, and
     * RUN redraws the run display on each tick.
     */
    private static final int STATE_IDLE=0, STATE_DEVINFO=1, STATE_RUN=3;
    /**
     * runAction sets it to STATE_RUN and deviceInfo to STATE_DEVINFO, and only the status timer
     * returns it to STATE_IDLE. Most tool actions refuse to work while it is STATE_RUN.
     */
    private int curstate=STATE_IDLE;
    /**
     * Recent file paths, newest at index 0. Slots fill from the front, so the first null marks the
     * end of the list.
     */
    private String[] path;
    /**
     * Holds every setting read from f100.cfg. saveProperties writes all of it back, so keys put
     * here by any method are saved together.
     */
    private Properties properties;
    private String propFilePath;
    private JMenu openRecentMenu;
    /**
     * Ten menu items, one per path slot, all sharing the openRecent action. An item sits in the
     * menu only while its slot holds a path.
     */
    private JMenuItem[] openRecentMenuItem;
    
    private String TRDefaultImage = "Disclaimer.bmp";
    private String TRDefaultLink = "http://frequency-vendor.example";
    private String TRImage = "Disclaimer.bmp";
    private String TRLink = "http://frequency-vendor.example";
    private String docFolder;
    /**
     * Start folder for openHomeAction, built from the platform's default documents folder.
     */
    private String TRFolder;
    /**
     * Both sizes are bytes, so a configured value is cast and must come out at 5 or more to be
     * kept; the constructor shows the cast.
     */
    private byte buttonFontSize;
    private byte menuFontSize;
    
    /**
     * The sign is the on/off switch and the size is the run count. The constructor negates the
     * configured value so repeat starts off, and repeatAction flips the sign: the default 3 is -3
     * after start-up and 3 once switched on.
     */
    int repeat = 3;
    /**
     * Reruns still to start after the current run. runAction sets it to repeat-1 and the status
     * timer counts it down.
     */
    int repeatCnt;
    /**
     * Set by stopAction or by the time limit so the status timer starts no more reruns; runAction
     * clears it.
     */
    boolean stopRepeat;
    /**
     * Seconds since the epoch at which runAction started the run sequence; compared against
     * maxRepeatTime.
     */
    long repeatStartTime;
    /**
     * Longest time in seconds a repeat sequence may run before the status timer stops it. The
     * default of 28800 seconds is 8 hours.
     */
    long maxRepeatTime = 28800;
        
    /**
     * One action shared by every recent-file item; it takes the path from whichever item fired it.
     */
    openRecentAction openRecent;
    
    /**
     * Builds the recent-file menu, reads f100.cfg, creates the components, attaches the listeners
     * and finally starts the status timer. indt goes into the static dt, so every instance of this
     * view shares it.
     */
    public f100View(SingleFrameApplication app, devThread indt) {
        super(app);
        dt = indt;
        file = new File("untitled.frq");
        modified = false;
        path = new String[10];
        
        docFolder = FileSystemView.getFileSystemView().getDefaultDirectory()+"\\";
        TRFolder = docFolder+"Vendor Frequencies/";
        
        openRecentMenu = new JMenu();
        openRecentMenu.setName("openRecentMenu");
        openRecentMenu.setText("Open Recent");
        openRecentMenuItem = new JMenuItem[10];  
        openRecent = new openRecentAction();
        // Every slot starts empty. The action is attached only once, here; the config loop and
        // pushPath afterwards change only an item's text.
        for(int j=0; j<10; j++) {
            openRecentMenuItem[j] = new JMenuItem();
            openRecentMenuItem[j].setName("openPath"+String.valueOf(j));            
            openRecentMenuItem[j].setAction(openRecent);  
            path[j] = null;
        }
        
        // Gives the window an untitled title before any file is loaded.
        setFile(new File("untitled.frq"));
        
        // Create .f100 directory in home dir if it doesn't exist
        File d = new File(System.getProperty("user.home")+"/.f100");
        // mkdirs just returns false when the folder already exists, so running it on every start
        // has no further effect.
        d.mkdirs();
        
        // Read config file and fill openRecent menu
        properties = new Properties();
        propFilePath = System.getProperty("user.home")+"/.f100/f100.cfg";
        buttonFontSize = 16;
        menuFontSize = 14;
        
        // Everything down to the catch depends on the config file opening. With no file,
        // FileNotFoundException skips the rest. The font sizes then keep the defaults set above,
        // the recent menu and last file stay empty, and the serial port is not set. The repeat
        // settings after the catch take their defaults either way.
        try {
            InputStream inputStream = new FileInputStream(propFilePath);
            try { properties.load(inputStream); } finally { inputStream.close(); }
            
            // Set font size for main buttons and menu; a value that is not a number keeps the default
            try {
                // The cast keeps the low 8 bits: 20 stays 20, 200 becomes -56 and is then replaced
                // by 16 below, and 300 becomes 44 and is kept. If the button size fails to parse,
                // the menu line is skipped and keeps 14.
                buttonFontSize = (byte)Integer.parseInt(properties.getProperty("buttonfontsize","16"));
                menuFontSize = (byte)Integer.parseInt(properties.getProperty("menufontsize","14"));
            } catch(NumberFormatException e) {}
            // Any size under 5, including the negative results of the byte cast, falls back to its
            // default.
            if(buttonFontSize<5) buttonFontSize = 16;
            if(menuFontSize<5) menuFontSize = 14;
            // The recent menu gets the configured font only when the config file was read; each
            // loaded item gets the same font below.
            openRecentMenu.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
                
            // Load items into open recent menu
            for(int j=0; j<10; j++) {
                // Keys path0, path1 and so on are read in order. A missing or empty key ends the
                // loop, so entries after a gap are not loaded.
                path[j] = properties.getProperty("path"+String.valueOf(j));
                if(path[j]==null || path[j].length()<1) break;
                openRecentMenuItem[j].setText(path[j]);
                openRecentMenuItem[j].setFont(new Font("Arial", Font.PLAIN, menuFontSize));
                openRecentMenu.add(openRecentMenuItem[j]);
            }
            
            // Load last file edited if any
            String lastfile = properties.getProperty("lastfile");
            if (lastfile != null && lastfile.length()>0) {
                // Reopens the last edited file at start-up. The task runs in the background and
                // fills the editor in its succeeded method.
                Task task = new LoadFileTask(new File(lastfile));
                task.execute();
            }
            
            // Set serial port property
            dt.setSerPort(properties.getProperty("port"));
            
        } catch (IOException ex) {
            System.out.println(ex.getMessage());
        }
        // A value that is not a number keeps the default
        try {
            // The properties object is empty when the config file was missing, so the defaults
            // apply then. A bad repeat value also skips reading repeattime.
            repeat = Integer.parseInt(properties.getProperty("repeat","3"));     
            maxRepeatTime = Integer.parseInt(properties.getProperty("repeattime","28800"));     
        } catch(NumberFormatException e) {}
        // Repeat always starts switched off; the repeat field explains the sign.
        repeat *= -1;
        repeatCnt = 0;
        stopRepeat = false;

        // Must follow the config read because it uses menuFontSize and buttonFontSize, and must
        // come before everything below that touches textArea, logText or the status widgets.
        initComponents();

        // status bar initialization - message timeout, idle icon and busy animation, etc
        ResourceMap resourceMap = getResourceMap();
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        messageTimer = new Timer(messageTimeout, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        });
        messageTimer.setRepeats(false);
        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
        // Loads 15 frames from the keys StatusBar.busyIcons[0] to [14]. busyIconTimer steps
        // busyIconIndex through them and wraps from 14 back to 0.
        for (int i = 0; i < busyIcons.length; i++) {
            busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        }
        busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
            }
        });
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
        progressBar.setVisible(false);

        // connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        // Each framework Task in this application context reports here. started shows an
        // indeterminate bar, progress switches it to a definite value, and done hides it and
        // resets it to 0.
        taskMonitor.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                if ("started".equals(propertyName)) {
                    // A second task starting while one is already running does not restart the
                    // animation at frame 0.
                    if (!busyIconTimer.isRunning()) {
                        busyIconIndex = 0;
                        busyIconTimer.start();
                    }
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(true);
                } else if ("done".equals(propertyName)) {
                    busyIconTimer.stop();
                    progressBar.setVisible(false);
                    progressBar.setValue(0);
                } else if ("message".equals(propertyName)) {
                    messageTimer.restart();
                } else if ("progress".equals(propertyName)) {
                    // The framework reports task progress as an Integer percentage, so the cast
                    // holds for these events.
                    int value = (Integer)(evt.getNewValue());
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(value);
                }
            }
        });

        // listen for any modifications to the edit window
        textArea.getDocument().addDocumentListener(new DocumentListener() {

            // Every kind of change marks the document modified, programmatic setText included.
            // Code that loads text must therefore clear the flag after the text is set.
            public void changedUpdate(DocumentEvent e) { setModified(true); }

            public void insertUpdate(DocumentEvent e) { setModified(true); }

            public void removeUpdate(DocumentEvent e) { setModified(true); }
        });

        // popup menu for cut, copy, and paste
        textArea.addMouseListener(new ContextMenuMouseListener());
       
        // Create a confirmation dialog when exiting if an edit was made
        getApplication().addExitListener(new ConfirmExit());
        
        // Read and show log file into logText window
        try {
            // Reads the whole log with the platform default charset. If the file is missing or
            // unreadable, the log tab starts empty.
            String content = new String(Files.readAllBytes(Paths.get(System.getProperty("user.home")+"/.f100/f100.log")));
            logText.setText(content);
        } catch(Exception e) { } 
        
        // status timer
        statusTimer = new Timer(225,new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                switch(curstate) {
                case STATE_IDLE:
                    // Set status message if not set elsewhere
                    if(dt.stat1Block.largeMsg.length()!=0) 
                        statusTextArea.setText(dt.stat1Block.largeMsg);
                    break;
                case STATE_DEVINFO:
                    // The timer keeps polling until dt.result reads 1, then clears it to 0 before
                    // taking dt.devInfo. This way one result is shown only once, and a later
                    // request waits for a new 1.
                    if(dt.result == 1) {
                        dt.result = 0;
                        devInfo = dt.devInfo;
                        String devName;
                        // The features code picks the model name from the license constants in
                        // f100Common; any other value shows as Unknown.
                        if(devInfo.features == f100Common.LIC_F165) devName = "F165";
                        else if(devInfo.features == f100Common.LIC_F125) devName = "F125";
                        else if(devInfo.features == f100Common.LIC_F110) devName = "F110";
                        else if(devInfo.features == f100Common.LIC_F170) devName = "F170";
                        else if(devInfo.features == f100Common.LIC_F112) devName = "F112";
                        else if(devInfo.features == f100Common.LIC_F101) devName = "F101";
                        else if(devInfo.features == f100Common.LIC_F000) devName = "F000";
                        else devName = "Unknown";
                        // Error counts, magic and serial print in hex. Serial and firmware CRC
                        // keep only their low 16 bits, so a serial of 0x12345678 shows as 5678.
                        String st = "\n"+
                        "Model:        "+devName+"\n"+
                        "Firmware Ver: "+String.valueOf(devInfo.f100SWVer)+"\n"+
                        "BIOS Ver:     "+String.valueOf(devInfo.bootCodeVer)+"\n"+
                        "Last error:   "+Integer.toHexString(devInfo.globalError)+"\n"+
                        "Flash errors: "+Integer.toHexString(devInfo.flashErrors)+"\n"+
                        "USB errors:   "+String.valueOf(devInfo.commErrors)+"\n"+
                        "Magic number: "+Integer.toHexString(devInfo.magic)+"\n"+
                        "Serial:       "+Integer.toHexString(devInfo.deviceSerial & 0x0000FFFF)+"\n"+
                        "Firmware CRC: "+Integer.toHexString(devInfo.bootCRC & 0x0000FFFF)+"\n"+
                        "Firmware size:"+String.valueOf(devInfo.bootSize)+"\n"+
                        "Num files:    "+String.valueOf(devInfo.numFiles)+"\n"+
                        "Free pages:   "+String.valueOf(devInfo.freePages)+"\n";
                        // A non-empty largeMsg takes priority over the info text, and the state
                        // returns to idle either way.
                        if(dt.stat1Block.largeMsg.length()==0) statusTextArea.setText(st);
                        curstate = STATE_IDLE;
                    }
                    break;
                case STATE_RUN:
                    // The run counts as finished only when dt is not running, dt.cmd is 0 and no
                    // reruns remain. With reruns left the state stays RUN and the block below
                    // starts the next run, so the beep marks the end of the whole sequence.
                    if(!dt.running & dt.cmd==0 & repeatCnt == 0) {
                        curstate = STATE_IDLE;
                        runButton.setSelected(false);
                        pauseButton.setSelected(false);
                        holdButton.setSelected(false);
                        Toolkit.getDefaultToolkit().beep();
                    } else {
                        // Keeps the Run toggle pressed during a run, undoing any click that
                        // released it.
                        runButton.setSelected(true);
                    }
                    // With maxRepeatTime 28800 and a start at second 1000, the first tick after
                    // second 29800 sends stop. stopRepeat then blocks any further rerun.
                    if(repeat>0 && !stopRepeat) {      
                        if((System.currentTimeMillis()/1000)-repeatStartTime>maxRepeatTime) {
                            dt.cmd = 3;  // Stop
                            stopRepeat = true;
                            repeatCnt = 0;
                        }
                    }
                    // Trace for repeat 3: runAction sets repeatCnt to 2 and starts run one. When
                    // it ends, this sends run again with the count at 1, then again at 0, and
                    // after the third run the end check above sees 0 and goes idle.
                    if(!dt.running & dt.cmd==0 & repeatCnt > 0 && !stopRepeat) {
                        dt.cmd = 2;  // Run again
                        repeatCnt--;
                    }
                    String errorMsg="";
                    String miscInfo="\n\n";
                    // A syntax error's text replaces the whole status display below. Hold, pause and
                    // the program's own pause each add a flag to the last line.
                    if((dt.stat1Block.status&f100Common.STAT_SYNTAXERROR) == f100Common.STAT_SYNTAXERROR) 
                        errorMsg = String.format("\n\nSyntax error line %d :\n   %s   ...", dt.stat1Block.linePtr, dt.stat1Block.msg);
                    if((dt.stat1Block.status&f100Common.STAT_HOLD) == f100Common.STAT_HOLD) 
                        miscInfo += "| Hold  ";
                    if((dt.stat1Block.status&f100Common.STAT_PAUSED) == f100Common.STAT_PAUSED)
                        miscInfo += "| Paused  ";
                    if((dt.stat1Block.status&f100Common.STAT_SWPAUSE) == f100Common.STAT_SWPAUSE)
                        miscInfo += "| Prog paused  ";
                    // If this tick has just gone idle, the flags are dropped.
                    if(curstate == STATE_IDLE) miscInfo = "\n\n";
                    // Any flag closes the line with a bar, so hold plus pause gives "| Hold  |
                    // Paused  |".
                    if(miscInfo.length()>2) miscInfo += "|";
                    // Channels A, B and F show their reported duty, while C, D and E always show
                    // 50.0.
                    String statstring = "Chan Frequency(HZ)   Duty(%)\n"+
                                      "----------------------------------------------------------\n"+
                                      String.format("%-5s%-16s%s\n","A",dt.stat1Block.chanAFreq,dt.stat1Block.chanADuty)+
                                      String.format("%-5s%-16s%s\n","B",dt.stat1Block.chanBFreq,dt.stat1Block.chanBDuty);
                    statstring = statstring + String.format("%-5s%-16s%s\n","C",dt.stat1Block.chanCFreq,"50.0") +
                                              String.format("%-5s%-16s%s\n","D",dt.stat1Block.chanDFreq,"50.0") +
                                              String.format("%-5s%-16s%s\n","E",dt.stat1Block.chanEFreq,"50.0") +
                                              String.format("%-5s%-16s%s\n\n","F",dt.stat1Block.chanFFreq,dt.stat1Block.chanFDuty);                    
                    // totalTime is split into hours, minutes and seconds: 3725 gives 1h:2m:5s.
                    long hours = dt.stat1Block.totalTime/3600;
                    long minutes = (dt.stat1Block.totalTime-3600*hours)/60;
                    long seconds = dt.stat1Block.totalTime-(3600*hours+60*minutes);
                    statstring += String.format("Total time: %dh:%dm:%ds\n",hours,minutes,seconds);
                    // remainTime is split in the same way.
                    hours = dt.stat1Block.remainTime/3600;
                    minutes = (dt.stat1Block.remainTime-3600*hours)/60;
                    seconds = dt.stat1Block.remainTime-(3600*hours+60*minutes);
                    statstring += String.format("Remaining time: %dh:%dm:%ds         Running line: %d\n",hours,minutes,seconds,dt.stat1Block.linePtr);
                    
                    statstring += miscInfo;
  
                    if(errorMsg.length()>0) statstring = errorMsg;
                    statusTextArea.setText(statstring);
                    break;       
                }
            }
        });
    
        // Get and display cursor line positon
        textArea.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                // The root element's children are the document's lines, so the index of the child
                // holding the caret offset, plus one, is the 1-based line.
                int pos = e.getDot();
                JTextComponent editor = (JTextComponent)e.getSource();
                // The text line of the caret, counted as Go to line and the generator count them.
                int rn = editor.getDocument().getDefaultRootElement().getElementIndex(pos) + 1;

                statusMessageLabel.setText("Line number: "+String.valueOf(rn)+"                ");
            }
        });  
        
        // Show the status tab first
        statusTabbedPane.setSelectedIndex(0);  
        
        // Started last because the first tick already reads statusTextArea and dt.
        statusTimer.start();     
    }

    /**
     * Applies the settings that need the frame: saved bounds, editor font size and the window
     * icon. It reads properties, so it must run after the constructor.
     */
    public void initFrame() {
        // Retrieve gui properties
        String xposs = properties.getProperty("xpos");
        String yposs = properties.getProperty("ypos");
        String widths = properties.getProperty("width");
        String heights = properties.getProperty("height");
        // All four keys must be present, and a non-number in any one leaves the frame at its
        // default bounds.
        if(xposs!=null & yposs!=null & heights!=null & widths!=null) {
            try {
                int xpos = Integer.parseInt(xposs);
                int ypos = Integer.parseInt(yposs);
                int width = Integer.parseInt(widths);
                int height = Integer.parseInt(heights);
                getFrame().setBounds(xpos,ypos,width,height);
            } catch(NumberFormatException e) {}
        }
   
        // Get font size for text editor
        String fontSize = properties.getProperty("editfontsize");
        // A non-numeric editfontsize leaves the editor's font as the resources set it.
        if(fontSize!=null) {
            try {
                int size = Integer.parseInt(fontSize);
                Font font = new Font("Monospaced", Font.PLAIN, size);
                textArea.setFont(font);
                
            } catch(NumberFormatException e) {}
        }
    
        // Set icon image
        try {  
            Image i;
            // Loaded through the class loader, so the icon is found inside a jar as well as in a
            // folder.
            i = ImageIO.read(getClass().getClassLoader().getResource("f100/resources/f100.png"));
            getFrame().setIconImage(i);
        }
        catch(IOException ex) {
                System.out.println(ex.getMessage());
        }    
    }        
    
    /**
     * Replaces the shared dt, gives the new one the saved port and starts the status timer.
     */
    public void setdt(devThread indt) {  
        dt = indt;
        dt.setSerPort(properties.getProperty("port"));
        statusTimer.start();
    }

    public File getFile() {
        return file;
    }

    /**
     * The title shows the file's short name and the application id. The "file" event lets bound
     * listeners follow the current document.
     */
    private void setFile(File file) {
        File oldValue = this.file;
        this.file = file;
        String appId = getResourceMap().getString("Application.id");
        getFrame().setTitle(file.getName() + " - " + appId);
        firePropertyChange("file", oldValue, this.file);
    }

    public boolean isModified() {
        return modified;
    }

    private void setModified(boolean modified) {
        boolean oldValue = this.modified;
        this.modified = modified;
        firePropertyChange("modified", oldValue, this.modified);
    }

    /**
     * Rewrites the whole config file from properties. A write failure is ignored, and the settings
     * then stay only in memory.
     */
    void saveProperties() {
        try {
            OutputStream outputStream = new FileOutputStream(propFilePath);
            try { properties.store(outputStream,null); } finally { outputStream.close(); }
        } catch (IOException e) {}         
    }
    
    /**
     * Trace with slots [A, B, empty...] and new path C: slot 2 gets B, slot 1 gets A, slot 0 gets
     * C, giving [C, A, B]. When all ten slots are full, the old last path is overwritten. A path
     * already lower in the list is not moved, so it can then appear twice.
     */
    void pushPath(String newPath) {
        // Shift paths down one, then put new path into first position
        for(int j=9; j>0; j--) {
            if(path[j-1]!=null) {
                path[j] = path[j-1];
                properties.put("path"+String.valueOf(j),path[j]);
                openRecentMenuItem[j].setText(path[j]);
            }
        }
        path[0] = newPath;  // Add new path
        openRecentMenuItem[0].setText(path[0]);
        properties.put("path0",newPath);
        // The menu is rebuilt from the filled slots so newly filled ones appear in order. The keys
        // put above reach disk only when the caller runs saveProperties.
        openRecentMenu.removeAll();
        for(int j=0; j<10; j++) {
            if(path[j]!=null) openRecentMenu.add(openRecentMenuItem[j]);
        }            
    }
    
    @Action
    public void newFile() {
        setFile(new File("untitled.frq"));
        textArea.setText(null);
        // Cleared after setText, whose removal event set the flag to true.
        setModified(false);
    }

    @Action
    public Task open() {
        // JFileChooser opens the folder that holds the newest recent path, or the default folder
        // when the list is empty.
        JFileChooser fcl = createFileChooser("openFileChooser",path[0]);
        fcl.setMultiSelectionEnabled(true);
        
        // Make file chooser window 90% of application size
        Dimension size = getFrame().getBounds().getSize();
        double width = size.getWidth() * 0.9;
        double height = size.getHeight() * 0.9;
        fcl.setPreferredSize(new Dimension((int)width, (int)height));
        
        int option = fcl.showOpenDialog(getFrame());        
        Task task = null;
        if (JFileChooser.APPROVE_OPTION == option) {
            // Read file into text window
            if(fcl.getSelectedFiles().length==1) {
                task = new LoadFileTask(fcl.getSelectedFile());
                
                // Only a path different from the newest entry is pushed, so reopening the newest
                // file leaves the list unchanged.
                if(fcl.getSelectedFile().getAbsolutePath()==null? path[0]!=null : 
                !fcl.getSelectedFile().getAbsolutePath().equals(path[0])) {
                    pushPath(fcl.getSelectedFile().getAbsolutePath());  // Push path into open recent menu cfg file props
                    saveProperties();
                }
            } else if (fcl.getSelectedFiles().length > 1) {  // Multiple file selection
                // The merged text becomes a new untitled document marked modified, so Save writes
                // it to untitled.frq unless Save As is used.
                setFile(new File("untitled.frq"));
                textArea.setText(null);  // Clear the old
                setModified(true);
                String newProg = "";
                File[] files = fcl.getSelectedFiles();
                for(int i=0; i<files.length; i++) {
                    String shortName = files[i].getName();
                    // Each file is read whole into a buffer sized from its length. A file that
                    // fails to read ends the loop, and the files merged before it are kept.
                    byte[] fileData=new byte[(int)files[i].length()];
                    try {
                        DataInputStream dis=new DataInputStream(new FileInputStream(files[i]));
                        try { dis.readFully(fileData); } finally { dis.close(); }
                    } catch(Exception e) { break; }
                    // Each file's text is preceded by a # header line naming it and a blank line.
                    newProg += "# File "+shortName+" starts here ----\n\n";
                    newProg += new String(fileData)+"\n\n";
                }
                textArea.setText(newProg);
            }
        }
        return task;
    }    
    
    /**
     * Reads a file in the background through f100App.LoadTextFileTask, then puts its text into the
     * editor on success or reports the failure.
     */
    private class LoadFileTask extends f100App.LoadTextFileTask {

        LoadFileTask(File infile) {
            super(f100View.this.getApplication(), infile);
        }

        @Override protected void succeeded(String fileContents) {
            // getFile here is the task's file, which becomes the view's current file.
            setFile(getFile());
            textArea.setText(fileContents);
            // setText fires the document listener, so modified is cleared only after the text is
            // in place. lastfile is saved so the next start reopens this file.
            textArea.setCaretPosition(0);
            setModified(false);
            properties.put("lastfile",getFile().getAbsolutePath());
            saveProperties();
        }

        @Override protected void failed(Throwable e) {
            int type = JOptionPane.ERROR_MESSAGE;
            JOptionPane.showMessageDialog(f100View.this.getFrame(),
                "Could not open file:"+getFile().getAbsolutePath(),"Error opening file",type);
        }
    }

    
    @Action(enabledProperty = "modified")
    public Task save() {
        return new SaveFileTask(getFile());
    }

    @Action
    public Task saveAs() {
        // Like open, the chooser starts in the folder of the newest recent path.
        JFileChooser fc = createFileChooser("saveAsFileChooser",path[0]);
        
        // Make file chooser window 90% of application size
        Dimension size = getFrame().getBounds().getSize();
        double width = size.getWidth() * 0.9;
        double height = size.getHeight() * 0.9;
        fc.setPreferredSize(new Dimension((int)width, (int)height));
        
        int option = fc.showSaveDialog(getFrame());
        Task task = null;
        if (JFileChooser.APPROVE_OPTION == option) {
            File f = fc.getSelectedFile();
            // .frq is added when the file's name has no dot, whatever the folders are called.
            if(!f.getName().contains(".") && !f.getAbsolutePath().endsWith(".frq")) f = new File(f.getAbsolutePath()+".frq");
            task = new SaveFileTask(f);
        }
        return task;
    }

    /**
     * The editor text is captured when the task is constructed, so only that text is written.
     */
    private class SaveFileTask extends f100App.SaveTextFileTask {

        SaveFileTask(File file) {
            super(f100View.this.getApplication(), file, textArea.getText());
        }

        @Override protected void succeeded(Void ignore) {
            setFile(getFile());
            setModified(false);
            // The saved path joins the recent list unless it already heads it. lastfile is then
            // stored so the next start reopens the file.
            if(f100View.this.file.getAbsolutePath()==null? path[0]!=null : 
                !f100View.this.file.getAbsolutePath().equals(path[0])) {
                    pushPath(f100View.this.file.getAbsolutePath());
                    saveProperties();
            }    
            properties.put("lastfile",getFile().getAbsolutePath());
            saveProperties();
        }

        @Override protected void failed(Throwable e) {
            int type = JOptionPane.ERROR_MESSAGE;
            JOptionPane.showMessageDialog(f100View.this.getFrame(),
                "Could not save file","Error saving file",type);
        }
    }

    @Action
    public void delAutoRun() {
        if(curstate == STATE_RUN) {
            JOptionPane.showMessageDialog(null, "Stop program first!  ", "Program is running", JOptionPane.ERROR_MESSAGE);
            return;
        }
        int n = JOptionPane.showConfirmDialog(null,
                "This will delete the autorun file on your generator. \n"+
                "Confirm you want to do this.    ", "Delete auto run", JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);
        if(JOptionPane.OK_OPTION != n) return;
        dt.cmd = 10;  // Delete auto run
    }
    
    @Action
    public void propertiesAction() {
        if(curstate == STATE_RUN) {
            JOptionPane.showMessageDialog(null, "Stop program first!  ", "Program is running", JOptionPane.ERROR_MESSAGE);
            return;
        }
        JPanel panel = new JPanel();
        // Returns without a dialog whenever dt.running is true, even when curstate is not
        // STATE_RUN.
        if(dt.running) return;        
        List<String> choices = dt.getDevices();        
        JComboBox combo = new JComboBox(choices.toArray());
        combo.setEditable(true);
        panel.add(combo);
        if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(null, panel, "Select generator", JOptionPane.OK_CANCEL_OPTION)) {
            String result = (String)combo.getSelectedItem();
            if(result == null || result.length()<1) return;
            properties.put("port",result);
            saveProperties();
            dt.setSerPort(result);
            dt.cmd = 15;  // Start device on the new port
        }
    }
    
    @Action
    public void copy2FGen() {
        if(curstate == STATE_RUN) {
            JOptionPane.showMessageDialog(null, "Stop program first!  ", "Program is running", JOptionPane.ERROR_MESSAGE);
            return;
        }
        int n = JOptionPane.showConfirmDialog(null,
                "This will copy program file(s) to your generator.     \n\n"+
                "CAUTION: DO NOT INTERRUPT THIS PROCESS UNTIL IT IS DONE.         \n\n"+
                "An interruption could corrupt the program files on your generator.     \n"+
                "Make sure you have tested the files first and they are error free.     \n"+
                "First turn off RF generating equipment.    \n\n"+
                "Are you sure you want to do this?", "Attention!", JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);
        if(JOptionPane.OK_OPTION != n) return;
        JFileChooser fcm = createFileChooser("openFileChooser",path[0]);
        fcm.setMultiSelectionEnabled(true);
        int option = fcm.showOpenDialog(getFrame());
        if (JFileChooser.APPROVE_OPTION == option) {
            // An approved chooser with nothing selected stops here.
            if(fcm.getSelectedFiles().length < 1) return;
            dt.setFiles(fcm.getSelectedFiles());
            dt.cmd = 6;  // Copy files
            logThis("Copy to FGen: copied "+String.valueOf(fcm.getSelectedFiles().length)+" file(s). First file is "+fcm.getSelectedFile().getName());
        }
    }
    
    @Action
    public void licenseKey() {
        if(curstate == STATE_RUN) {
            JOptionPane.showMessageDialog(null, "Stop program first!  ", "Program is running", JOptionPane.ERROR_MESSAGE);
            return;
        }
        String response = JOptionPane.showInputDialog(null, "Enter new license key:", 
                                                      "License key", JOptionPane.QUESTION_MESSAGE);
        if(response == null) return;
        // A key is 9 digits.
        if(!response.matches("[0-9]{9}")) {
            JOptionPane.showMessageDialog(getFrame(), "Key must be 9 digits  ", 
                                          "Invalid key", JOptionPane.ERROR_MESSAGE);
            return;
        }
        dt.setProg(response);
        dt.cmd = 9;  // License key
    }
    
    @Action
    public void upgradeFirmware() {
        if(curstate == STATE_RUN) {
            JOptionPane.showMessageDialog(null, "Stop program first!  ", "Program is running", JOptionPane.ERROR_MESSAGE);
            return;
        }
        String response = JOptionPane.showInputDialog(null,
                "Warning!  This will update the firmware on your generator.\n "+
                "This should only be done if a new firmware release was made available by the manufacturer.          \n "+
                "Do not interrupt this process or the generator will be disabled!\n"+
                "Type \"yes\" to update the firmware:\n\n", "Update firmware", JOptionPane.QUESTION_MESSAGE);
        if (response == null) return;
        if(response.contentEquals("yes")) dt.cmd = 14;  // Upgrade firmware
    }
    
    @Action
    public void updateFPGA() {
        if(curstate == STATE_RUN) {
            JOptionPane.showMessageDialog(null, "Stop program first!  ", "Program is running", JOptionPane.ERROR_MESSAGE);
            return;
        }
        String response = JOptionPane.showInputDialog(null,
                "This will update the FPGA firmware on your generator. Do not interrupt this process!     \n"+
                "Type \"yes\" to update the FPGA firmware:\n\n", "Update firmware", JOptionPane.QUESTION_MESSAGE);
        if(response == null) return;
        if (response.contentEquals("yes")) dt.cmd = 16;  // Update FPGA
    }

    @Action
    public void deviceInfo() {
        dt.cmd = 1;  // Device info
        curstate = STATE_DEVINFO;
    }

    @Action
    public void runAction() {
        if(curstate == STATE_RUN) {
            runButton.setSelected(true);
            JOptionPane.showMessageDialog(null, "Already running   \n\nStop program first!  ", "Already running", JOptionPane.ERROR_MESSAGE);
            return;
        }        
        if(textArea.getText().length()<1) return;
        // The program text is handed over before code 2 is set.
        dt.setProg(textArea.getText());  // Read text showing in edit window
        DBHitsTextArea.setText("");
        statusTabbedPane.setSelectedIndex(0);
        // With repeat on at 3, repeatCnt becomes 2, so the sequence runs three times. With repeat
        // off, no rerun follows.
        if(repeat>0) repeatCnt=repeat-1; 
        else repeatCnt=0;
        curstate = STATE_RUN;
        stopRepeat = false;
        dt.cmd = 2;  // Run
        
        // The repeat time limit counts from this moment, in whole seconds.
        repeatStartTime = System.currentTimeMillis()/1000;         
        logThis("Running "+file.getName());
    }
    
    @Action
    public void stopAction() {
        dt.cmd = 3;  // Stop
        stopRepeat = true;
        repeatCnt = 0;
    }
    
    @Action
    public void skipAction() {
        if(curstate != STATE_RUN) return;
        dt.cmd = 4;  // Skip
    }
    
    @Action
    public void GSRHitsAction() {
        if(curstate == STATE_RUN) {
            JOptionPane.showMessageDialog(null, "Stop program first!  ", "Program is running", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if(dt.fDB.DB.isEmpty()) {
            JOptionPane.showMessageDialog(null, "No GSR Hits!  ", "No GSR Hits", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        
        String hits = "";
        for ( freqDB.freqDBRecord dbr : dt.fDB.DB ) {
            // A record whose A frequency text does not start with "0" gives a backfreq b line,
            // then the A duty and frequency. Any A text starting with 0, such as "0" or "0.5",
            // gives the program b form instead.
            if(!dbr.AFreq.startsWith("0")) {
                hits += "backfreq b "+dbr.BFreq+" "+dbr.BDuty+"\n";
                hits += "duty "+dbr.ADuty+"\n"+ dbr.AFreq+"\n\n";
            } else {
                hits += "program b\nbackfreq a 0.0 50\nduty "+dbr.BDuty+"\n"+ dbr.BFreq+"\n\n";
            }
        }
        setFile(new File("untitled.frq"));  // Create a new file
        textArea.setText(hits);  // Put into text editor window
        setModified(true);
    }
    
    @Action
    public void updateFreqAction() {
        if(curstate == STATE_RUN) {
            JOptionPane.showMessageDialog(null, "Stop program first!  ", "Program is running", JOptionPane.ERROR_MESSAGE);
            return;
        }        
        statusTabbedPane.setSelectedIndex(0);
        dt.cmd = 11;  // Update frequencies
        logThis("Updated frequencies");
    }
    
    @Action
    public void repeatAction() {
        repeat *= -1;
        if(repeat > 0) {
            repeatButton.setSelected(true);
            repeatCnt=repeat-1;
        } else {
            repeatCnt=0;
            repeatButton.setSelected(false);
        } 
    }
    
    @Action
    public Task openHomeAction() {
        JFileChooser fcl = createFileChooser("openFileChooser",TRFolder);
        fcl.setMultiSelectionEnabled(true);
        Dimension size = getFrame().getBounds().getSize();
        double width = size.getWidth() * 0.9;
        double height = size.getHeight() * 0.9;
        fcl.setPreferredSize(new Dimension((int)width, (int)height));
        int option = fcl.showOpenDialog(getFrame());        
        Task task = null;
        if (JFileChooser.APPROVE_OPTION == option) {
            // Read file into text window
            if(fcl.getSelectedFiles().length==1) {
                task = new LoadFileTask(fcl.getSelectedFile());
                if(fcl.getSelectedFile().getAbsolutePath()==null? path[0]!=null : 
                !fcl.getSelectedFile().getAbsolutePath().equals(path[0])) {
                    pushPath(fcl.getSelectedFile().getAbsolutePath());  // Push path into open recent menu cfg file props
                    saveProperties();
                }
            } else if (fcl.getSelectedFiles().length > 1) {  // Multiple file selection
                setFile(new File("untitled.frq"));
                textArea.setText(null);  // Clear the old
                setModified(true);
                String newProg = "";
                File[] files = fcl.getSelectedFiles();
                for(int i=0; i<files.length; i++) {
                    String shortName = files[i].getName();
                    byte[] fileData=new byte[(int)files[i].length()];
                    try {
                        DataInputStream dis=new DataInputStream(new FileInputStream(files[i]));
                        try { dis.readFully(fileData); } finally { dis.close(); }
                    } catch(Exception e) { break; }
                    newProg += "# File "+shortName+" starts here ----\n\n";
                    newProg += new String(fileData)+"\n\n";
                }
                textArea.setText(newProg);
            }
        }
        return task;
    }
    
    @Action
    public void memorizeAction() {
        if(curstate != STATE_RUN) return;
        dt.cmd = 12;  // Memorize
    }
    
    @Action
    public void linksAction() { 
        if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            try {
                desktop.browse(new URI(TRLink));
            } catch (Exception e) {
                e.printStackTrace();    // Throws exception if no browser set
            }   
        } else {    // Linux replacement
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec("xdg-open " + TRLink);
            } catch (IOException e) {
                e.printStackTrace();         
            }         
        } 
    }

    @Action
    public void holdAction() {   
        if(curstate != STATE_RUN) {
            holdButton.setSelected(false);
            return;
        }
        dt.cmd = 5;  // Hold
    }
    
    @Action
    public void pauseAction() {
        if(curstate != STATE_RUN) {
            pauseButton.setSelected(false);
            return;
        }
        dt.cmd = 7;  // Pause
    }

    @Action
    public void showAboutBox() {
        if (aboutBox == null) {
            JFrame mainFrame = f100App.getApplication().getMainFrame();
            aboutBox = new f100AboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        f100App.getApplication().show(aboutBox);
    }
    
    @Action
    public void helpAction() { 
        String helpFile="file:";
        helpFile = helpFile+this.getClass().getProtectionDomain().getCodeSource().getLocation().getPath().replace("f100.exe", "doc/guide.html");
        try {
            Desktop.getDesktop().open(new File(new URI(helpFile)));
        } catch (Exception ex) {}
    }
   
    // Returns the character offset where the given 1-based line starts, or -1
    private int nthIndexOf(String string, int index) {
        // A line ends at \n, at a lone \r or at a \r\n pair. pos counts a \r\n pair as one
        // character, so the result matches offsets in a document whose line breaks are single
        // characters.
        int i=0;
        int line=0;
        int pos=0;  // A line starts after each line ending sequence
        if(index==1) return 0;
        index--;
   
        while(i<string.length()) {
            if(string.charAt(i) == '\n') {
                ++line;++i; ++pos;
            } else if(string.charAt(i) == '\r') {
                // A \r as the very last character returns -1.
                if(i+1 == string.length()) return -1;
                if(string.charAt(i+1) == '\n') {
                    i+=2; ++line; ++pos;
                } else {
                    ++i; ++line; ++pos;
                }
            } else {  // Not a line ending sequence
                ++i;++pos;
            }
            if(line == index) return pos; 
        }
        // A line number past the last line break also ends here with -1.
        return -1;
    }
    
    @Action
    public void gotoLine() {
        String response = JOptionPane.showInputDialog(null,"Enter line number:",
                                                  "Go to line", JOptionPane.QUESTION_MESSAGE);
        if(response == null) return;
        if(response.length()<1) return;
        int lineNum;
        try {
            lineNum = Integer.parseInt(response);
        } catch (NumberFormatException e) {
            return;
        }
        if(lineNum<1) return;
        
        try {
            int pos = nthIndexOf(textArea.getText(), lineNum); // Returns position of beginning
            if(pos>=0) {
                // Any exception from setting the caret is swallowed, and the caret stays where it
                // was.
                textArea.setCaretPosition(pos);
            }
        } catch (Exception e) {}
    }
    
    /**
     * Appends a timestamped line to the log pane, then rewrites the whole log file from the pane's
     * text. Because the pane was filled from the file at start-up, the file keeps mirroring the
     * pane.
     */
    private void logThis(String msg) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss :");
        Date date = new Date();         
        try {
            Document doc = logText.getDocument();
            doc.insertString(doc.getLength(), dateFormat.format(date)+msg+"\n", null);
            BufferedWriter writer = new BufferedWriter(new FileWriter(System.getProperty("user.home")+"/.f100/f100.log")); 
            try { writer.write(logText.getText()); } finally { writer.close(); }
        } catch( Exception e ) { System.err.println( e.getMessage() ); }
    }

    /**
     * Both chooser names use the same description text, and the filter's accept rule depends on
     * that text.
     */
    private JFileChooser createFileChooser(String name,String path) {
        String textFilesDesc = "";
        JFileChooser fcl;
        // A null path opens the user's default folder, and a path naming a file opens the folder
        // that contains it.
        if(path==null) fcl = new JFileChooser();
        else fcl = new JFileChooser(path);
        fcl.setDialogTitle(getResourceMap().getString(name + ".dialogTitle"));
        if(name.equals("openFileChooser")) {
            textFilesDesc = getResourceMap().getString("progFileExtensionDescription");
        } else if(name.equals("saveAsFileChooser")) {
            textFilesDesc = getResourceMap().getString("progFileExtensionDescription");
        }
        fcl.setFileFilter(new f100View.ARFileFilter(textFilesDesc));
        return fcl;
    }

    /**
     * Each item's text is its path. No separate action command is set, so Swing reports the button
     * text as the command. lastfile is stored before the load runs, and opening from this menu
     * does not reorder the list.
     */
    class openRecentAction extends AbstractAction {

        public openRecentAction() {   
        }
        
        public void actionPerformed(ActionEvent e) {
            if(e.getActionCommand()==null) return;
            Task task = new LoadFileTask(new File(e.getActionCommand()));
            properties.put("lastfile",e.getActionCommand());
            saveProperties();
            task.execute();
        }
    }
  
    private static class ARFileFilter extends javax.swing.filechooser.FileFilter {
        private final String description;

        ARFileFilter(String description) {
            this.description = description;
        }

        public boolean accept(File f) {
          // Folders are always accepted.
          if (f.isDirectory()) return true;
          String fileName = f.getName();
          int i = fileName.lastIndexOf('.');
          // The extension is taken after the last dot, which must be neither the first nor the
          // last character: "a.frq" passes, while ".frq" and "a." do not.
          if (i > 0 && i < fileName.length() - 1) {
            String fileExt = fileName.substring(i + 1);
            // The match is case-insensitive, so "A.FRQ" passes, but only while the description
            // contains "F100 Program Files". With any other description, only folders are shown.
            if (description.contains("F100 Program Files") && "frq".equalsIgnoreCase(fileExt)) return true;     
          }
          return false;
        }

        public String getDescription() {
            return description;
        }
    }
        
    private class ConfirmExit implements Application.ExitListener {

        /**
         * With unsaved changes, only a Yes answer lets the application quit; No, Cancel or closing
         * the dialog keeps it open.
         */
        public boolean canExit(EventObject e) {
            if (isModified()) {            
                // The confirmTextExit resource is formatted with the current file as its argument.
                String confirmExitText = getResourceMap().getString("confirmTextExit", getFile());
                int option = JOptionPane.showConfirmDialog(getFrame(), confirmExitText);
                if (option != JOptionPane.YES_OPTION) {
                    return false;
                }
            }
            return true;
        }
        
        public void willExit(EventObject e) {       
            // Sets code 8, then the loop below holds this thread until dt.cmd holds another value,
            // so exit continues only after that change.
            dt.cmd = 8;  // Wait for device thread to terminate before exiting
            while(dt.cmd == 8) {};
        }
    }

    /** Creates and lays out the menus, tool bar, edit area and status panel. */
    private void initComponents() {

        // Every widget is created first and configured below. The menus and plain items made as
        // locals are not kept as fields.
        mainPanel = new javax.swing.JPanel();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        scrollPane1 = new javax.swing.JScrollPane();
        textArea = new javax.swing.JTextPane();
        statusTabbedPane = new javax.swing.JTabbedPane();
        scrollPane2 = new javax.swing.JScrollPane();
        scrollPane3 = new javax.swing.JScrollPane();
        scrollPane4 = new javax.swing.JScrollPane();
        statusTextArea = new javax.swing.JTextPane();
        DBHitsTextArea = new javax.swing.JTextPane();
        logText = new javax.swing.JTextPane();
        menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu fileMenu = new javax.swing.JMenu();
        newMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenuItem openMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenuItem saveMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenuItem saveAsMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenuItem gotoLineMenuItem = new javax.swing.JMenuItem();
        runMenuItem = new javax.swing.JMenuItem();
        stopMenuItem = new javax.swing.JMenuItem();
        pauseMenuItem = new javax.swing.JMenuItem();
        holdMenuItem = new javax.swing.JMenuItem();
        skipMenuItem = new javax.swing.JMenuItem();
        GSRHitsMenuItem = new javax.swing.JMenuItem();
        javax.swing.JSeparator fileMenuSeparator1 = new javax.swing.JSeparator();
        javax.swing.JSeparator fileMenuSeparator2 = new javax.swing.JSeparator();
        javax.swing.JSeparator fileMenuSeparator4 = new javax.swing.JSeparator();
        javax.swing.JMenuItem exitMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenu editMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem cutMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenuItem copyMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenuItem pasteMenuItem = new javax.swing.JMenuItem();
        toolsMenu = new javax.swing.JMenu();
        copyToGeneratorMenuItem = new javax.swing.JMenuItem();
        delAutoRunMenuItem = new javax.swing.JMenuItem();
        propertiesMenuItem = new javax.swing.JMenuItem();
        deviceInfoMenuItem = new javax.swing.JMenuItem();
        licenseKeyMenuItem = new javax.swing.JMenuItem();
        upFirmware = new javax.swing.JMenuItem();
        upFPGA = new javax.swing.JMenuItem();
        javax.swing.JMenu helpMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem aboutMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenuItem helpMenuItem = new javax.swing.JMenuItem();
        toolBar = new javax.swing.JToolBar();
        openToolBarButton = new javax.swing.JButton();
        saveToolBarButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        jSeparator2 = new javax.swing.JToolBar.Separator();
        runButton = new javax.swing.JToggleButton();
        stopButton = new javax.swing.JButton();
        pauseButton = new javax.swing.JToggleButton();
        holdButton = new javax.swing.JToggleButton();
        skipButton = new javax.swing.JButton();
        updateFreqButton = new javax.swing.JButton();
        repeatButton = new javax.swing.JToggleButton();
        memorizeButton = new javax.swing.JButton();
        openHomeButton = new javax.swing.JButton();
        linksButton = new javax.swing.JButton();
        statusPanel = new javax.swing.JPanel();
        statusMessageLabel = new javax.swing.JLabel();
        statusAnimationLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();

        mainPanel.setName("mainPanel"); // NOI18N
        mainPanel.setPreferredSize(new java.awt.Dimension(529, 300));
        // Stacks the editor area above the status tabs.
        mainPanel.setLayout(new javax.swing.BoxLayout(mainPanel, javax.swing.BoxLayout.Y_AXIS));

        scrollPane1.setName("scrollPane1"); // NOI18N

        // The resource map supplies colours, texts and icons keyed by component name, which is why
        // each component gets setName before injection.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(f100.f100App.class).getContext().getResourceMap(f100View.class);
        textArea.setBorder(javax.swing.BorderFactory.createLineBorder(resourceMap.getColor("textArea.border.lineColor"), 5)); // NOI18N
        textArea.setName("textArea"); // NOI18N
        javax.swing.text.MutableAttributeSet attributes = new javax.swing.text.SimpleAttributeSet(textArea.getParagraphAttributes());
        // A negative spacing factor draws lines closer together than the font's default.
        javax.swing.text.StyleConstants.setLineSpacing(attributes, -0.2F);
        textArea.setParagraphAttributes(attributes, true);
        scrollPane1.setViewportView(textArea);
        scrollPane1.setAlignmentX(0.0F);
        // The split pane holds only the editor, on its left side; the right side is empty.
        splitPane = new javax.swing.JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollPane1,null);
        splitPane.setBorder(new EmptyBorder(5, 8, 8, 5));
        splitPane.setPreferredSize(new java.awt.Dimension(800, 300));
        splitPane.setAlignmentX(0.0F);
        mainPanel.add(splitPane);

        statusTabbedPane.setName("jTabbedPane2"); // NOI18N
        statusTabbedPane.setBorder(new EmptyBorder(0, 0, 0, 0));

        scrollPane2.setName("scrollPane2"); // NOI18N

        statusTextArea.setName("statusTextArea"); // NOI18N
        attributes = new javax.swing.text.SimpleAttributeSet(statusTextArea.getParagraphAttributes());
        javax.swing.text.StyleConstants.setLineSpacing(attributes, -0.2F);
        statusTextArea.setParagraphAttributes(attributes, true);
        statusTextArea.setBackground(Color.decode("0x004080"));
        // The border takes the background colour, so the 5-pixel padding blends in.
        statusTextArea.setBorder(javax.swing.BorderFactory.createLineBorder(Color.decode("0x004080"), 5));  
        scrollPane2.setViewportView(statusTextArea);

        statusTabbedPane.addTab("Status", scrollPane2);
                
        logText.setBorder(javax.swing.BorderFactory.createLineBorder(Color.decode("0xFFFFFF"), 5));   
        logText.setName("logText"); // NOI18N
        attributes = new javax.swing.text.SimpleAttributeSet(logText.getParagraphAttributes());
        javax.swing.text.StyleConstants.setLineSpacing(attributes, -0.2F);
        logText.setParagraphAttributes(attributes, true);
        scrollPane4.setViewportView(logText);

        statusTabbedPane.addTab("Log file", scrollPane4);
        
        // The status tab comes first, matching the index 0 that runAction and updateFreqAction
        // select.
        statusTabbedPane.setSelectedIndex(0);
        statusTabbedPane.setPreferredSize(new java.awt.Dimension(800, 300));
        statusTabbedPane.setAlignmentX(0.0F);
        mainPanel.add(statusTabbedPane);
        
        // injectComponents sets properties from resource entries named after each component, so a
        // resource entry can replace a text or colour set above.
        resourceMap.injectComponents(mainPanel);

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setName("fileMenu"); // NOI18N  
        fileMenu.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        
        // Maps action names to this view's @Action methods. quit, cut, copy and paste are not
        // defined here and come from the framework's parent action maps.
        ActionMap actionMap = org.jdesktop.application.Application.getInstance(f100.f100App.class).getContext().getActionMap(f100View.class, this);
        newMenuItem.setAction(actionMap.get("newFile")); // NOI18N
        newMenuItem.setName("jMenuItem1"); // NOI18N
        newMenuItem.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        fileMenu.add(newMenuItem);

        openMenuItem.setAction(actionMap.get("open")); // NOI18N
        openMenuItem.setName("openMenuItem"); // NOI18N
        openMenuItem.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        fileMenu.add(openMenuItem);

        // The recent-file menu built in the constructor sits just under Open.
        fileMenu.add(openRecentMenu);  
        
        saveMenuItem.setAction(actionMap.get("save")); // NOI18N
        saveMenuItem.setName("saveMenuItem"); // NOI18N
        saveMenuItem.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        fileMenu.add(saveMenuItem);

        saveAsMenuItem.setAction(actionMap.get("saveAs")); // NOI18N
        saveAsMenuItem.setName("saveAsMenuItem"); // NOI18N
        saveAsMenuItem.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        fileMenu.add(saveAsMenuItem);

        gotoLineMenuItem.setAction(actionMap.get("gotoLine")); // NOI18N
        gotoLineMenuItem.setName("gotoLineMenuItem"); // NOI18N
        gotoLineMenuItem.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        fileMenu.add(gotoLineMenuItem);        

        fileMenuSeparator1.setName("fileMenuSeparator"); // NOI18N
        fileMenu.add(fileMenuSeparator1);

        runMenuItem.setAction(actionMap.get("runAction")); // NOI18N
        runMenuItem.setName("runMenuItem"); // NOI18N
        runMenuItem.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        fileMenu.add(runMenuItem);

        stopMenuItem.setAction(actionMap.get("stopAction")); // NOI18N
        stopMenuItem.setName("stopMenuItem"); // NOI18N
        stopMenuItem.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        fileMenu.add(stopMenuItem);

        pauseMenuItem.setAction(actionMap.get("pauseAction")); // NOI18N
        pauseMenuItem.setName("pauseMenuItem"); // NOI18N
        pauseMenuItem.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        fileMenu.add(pauseMenuItem);

        holdMenuItem.setAction(actionMap.get("holdAction")); // NOI18N
        holdMenuItem.setName("holdMenuItem"); // NOI18N
        holdMenuItem.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        fileMenu.add(holdMenuItem);

        skipMenuItem.setAction(actionMap.get("skipAction")); // NOI18N
        skipMenuItem.setName("skipMenuItem"); // NOI18N
        skipMenuItem.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        fileMenu.add(skipMenuItem);

        GSRHitsMenuItem.setAction(actionMap.get("GSRHitsAction")); // NOI18N
        GSRHitsMenuItem.setName("GSRHitsMenuItem"); // NOI18N
        GSRHitsMenuItem.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        fileMenu.add(GSRHitsMenuItem);

        fileMenuSeparator4.setName("fileMenuSeparator"); // NOI18N
        fileMenu.add(fileMenuSeparator4);
        
        copyToGeneratorMenuItem.setAction(actionMap.get("copy2FGen")); // NOI18N
        copyToGeneratorMenuItem.setName("jMenuItem3"); // NOI18N
        copyToGeneratorMenuItem.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        fileMenu.add(copyToGeneratorMenuItem);

        delAutoRunMenuItem.setAction(actionMap.get("delAutoRun")); // NOI18N
        delAutoRunMenuItem.setName("delAutoRun"); // NOI18N
        // setText after setAction replaces the name the action would supply.
        delAutoRunMenuItem.setText("Delete auto run"); // NOI18N
        delAutoRunMenuItem.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        fileMenu.add(delAutoRunMenuItem);        
        
        propertiesMenuItem.setAction(actionMap.get("propertiesAction")); // NOI18N
        propertiesMenuItem.setName("properties"); // NOI18N
        propertiesMenuItem.setText("Properties..."); // NOI18N
        propertiesMenuItem.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        fileMenu.add(propertiesMenuItem);
        
        fileMenuSeparator2.setName("fileMenuSeparator"); // NOI18N
        fileMenu.add(fileMenuSeparator2);

        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        exitMenuItem.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        editMenu.setName("editMenu"); // NOI18N
        editMenu.setFont(new Font("Arial", Font.PLAIN, menuFontSize));

        cutMenuItem.setAction(actionMap.get("cut")); // NOI18N
        cutMenuItem.setName("cutMenuItem"); // NOI18N
        cutMenuItem.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        editMenu.add(cutMenuItem);

        copyMenuItem.setAction(actionMap.get("copy")); // NOI18N
        copyMenuItem.setName("copyMenuItem"); // NOI18N
        copyMenuItem.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        editMenu.add(copyMenuItem);

        pasteMenuItem.setAction(actionMap.get("paste")); // NOI18N
        pasteMenuItem.setName("pasteMenuItem"); // NOI18N
        pasteMenuItem.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        editMenu.add(pasteMenuItem);

        menuBar.add(editMenu);
        
        toolsMenu.setName("toolsMenu"); // NOI18N
        toolsMenu.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        
        deviceInfoMenuItem.setAction(actionMap.get("deviceInfo")); // NOI18N
        deviceInfoMenuItem.setName("genWaveMenuItem"); // NOI18N
        deviceInfoMenuItem.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        toolsMenu.add(deviceInfoMenuItem);
       
        licenseKeyMenuItem.setAction(actionMap.get("licenseKey")); // NOI18N
        licenseKeyMenuItem.setName("jMenuItem2"); // NOI18N
        licenseKeyMenuItem.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        toolsMenu.add(licenseKeyMenuItem);        
        
        upFirmware.setAction(actionMap.get("upgradeFirmware")); // NOI18N
        upFirmware.setName("upFirmware"); // NOI18N
        upFirmware.setText("Update firmware..."); 
        upFirmware.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        toolsMenu.add(upFirmware); 
        
        upFPGA.setAction(actionMap.get("updateFPGA")); // NOI18N
        upFPGA.setName("upFPGA"); // NOI18N
        upFPGA.setText("Update FPGA..."); 
        upFPGA.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        toolsMenu.add(upFPGA);         
         
        menuBar.add(toolsMenu);   
        
        helpMenu.setName("helpMenu"); // NOI18N
        helpMenu.setFont(new Font("Arial", Font.PLAIN, menuFontSize));

        helpMenuItem.setAction(actionMap.get("helpAction")); // NOI18N
        helpMenuItem.setName("helpMenuItem"); // NOI18N
        helpMenuItem.setText("User guide");
        helpMenuItem.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        
        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        aboutMenuItem.setFont(new Font("Arial", Font.PLAIN, menuFontSize));
        
        helpMenu.add(helpMenuItem);
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        resourceMap.injectComponents(menuBar);

        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setName("toolBar"); // NOI18N

        openToolBarButton.setFont(new Font("Arial", Font.PLAIN, buttonFontSize));
        openToolBarButton.setAction(actionMap.get("open")); // NOI18N
        openToolBarButton.setIcon(resourceMap.getIcon("")); // NOI18N
        openToolBarButton.setFocusable(false);
        openToolBarButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        openToolBarButton.setName("openToolBarButton"); // NOI18N
        openToolBarButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // These texts are set after setAction, so the fixed labels replace the actions' names.
        openToolBarButton.setText(" Open ");
        toolBar.add(openToolBarButton);

        saveToolBarButton.setFont(new Font("Arial", Font.PLAIN, buttonFontSize));
        saveToolBarButton.setAction(actionMap.get("save")); // NOI18N
        saveToolBarButton.setIcon(resourceMap.getIcon("")); // NOI18N
        saveToolBarButton.setFocusable(false);
        saveToolBarButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        saveToolBarButton.setName("saveToolBarButton"); // NOI18N
        saveToolBarButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        saveToolBarButton.setText("Save ");
        toolBar.add(saveToolBarButton);

        jSeparator1.setName("jSeparator1"); // NOI18N
        toolBar.add(jSeparator1);

        runButton.setFont(new Font("Arial", Font.PLAIN, buttonFontSize));
        runButton.setAction(actionMap.get("runAction")); // NOI18N
        runButton.setFocusable(false);       
        runButton.setText("Run ");
        runButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        runButton.setName("jToggleButton3"); // NOI18N
        runButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(runButton);

        stopButton.setFont(new Font("Arial", Font.PLAIN, buttonFontSize));
        stopButton.setAction(actionMap.get("stopAction")); // NOI18N
        stopButton.setFocusable(false);
        stopButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        stopButton.setName("jButton2"); // NOI18N
        stopButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        stopButton.setText("Stop ");
        toolBar.add(stopButton);

        pauseButton.setFont(new Font("Arial", Font.PLAIN, buttonFontSize));
        pauseButton.setAction(actionMap.get("pauseAction")); // NOI18N
        pauseButton.setFocusable(false);       
        pauseButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        pauseButton.setName("jToggleButton2"); // NOI18N
        pauseButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        pauseButton.setText("Pause ");
        toolBar.add(pauseButton);
        
        holdButton.setFont(new Font("Arial", Font.PLAIN, buttonFontSize));
        holdButton.setAction(actionMap.get("holdAction")); // NOI18N
        holdButton.setFocusable(false);       
        holdButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        holdButton.setName("jToggleButton1"); // NOI18N
        holdButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        holdButton.setText("Hold ");
        toolBar.add(holdButton);
  
        skipButton.setFont(new Font("Arial", Font.PLAIN, buttonFontSize));
        skipButton.setAction(actionMap.get("skipAction")); // NOI18N
        skipButton.setFocusable(false);       
        skipButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        skipButton.setName("jButton4"); // NOI18N
        skipButton.setText("Skip ");
        skipButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(skipButton);      
        
        // The glue takes the spare width, pushing the remaining buttons to the right end of the
        // tool bar.
        toolBar.add(javax.swing.Box.createHorizontalGlue()); 
 
        openHomeButton.setFont(new Font("Arial", Font.PLAIN, buttonFontSize));
        openHomeButton.setAction(actionMap.get("openHomeAction")); // NOI18N
        openHomeButton.setFocusable(false);
        openHomeButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        openHomeButton.setName("openHomeButton"); // NOI18N
        openHomeButton.setText("Open home ");
        openHomeButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(openHomeButton);
        
        memorizeButton.setFont(new Font("Arial", Font.PLAIN, buttonFontSize));
        memorizeButton.setAction(actionMap.get("memorizeAction")); // NOI18N
        memorizeButton.setFocusable(false);
        memorizeButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        memorizeButton.setName("memorizeButton"); // NOI18N
        memorizeButton.setText("Memorize ");
        memorizeButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM); 
        toolBar.add(memorizeButton);
        
        linksButton.setFont(new Font("Arial", Font.PLAIN, buttonFontSize));
        linksButton.setAction(actionMap.get("linksAction")); // NOI18N
        linksButton.setFocusable(false);
        linksButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        linksButton.setName("linksButton"); // NOI18N
        linksButton.setText("Links ");
        linksButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM); 
        toolBar.add(linksButton);
        
        updateFreqButton.setFont(new Font("Arial", Font.PLAIN, buttonFontSize));
        updateFreqButton.setAction(actionMap.get("updateFreqAction")); // NOI18N
        updateFreqButton.setFocusable(false);
        updateFreqButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        updateFreqButton.setName("updateFreqButton"); // NOI18N
        updateFreqButton.setText("Update frequencies ");
        updateFreqButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(updateFreqButton);
        
        repeatButton.setFont(new Font("Arial", Font.PLAIN, buttonFontSize));
        repeatButton.setAction(actionMap.get("repeatAction")); // NOI18N
        repeatButton.setFocusable(false);
        repeatButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        repeatButton.setName("repeatButton"); // NOI18N
        repeatButton.setText("Repeat  ");
        repeatButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(repeatButton);
        
        resourceMap.injectComponents(toolBar);

        statusPanel.setName("statusPanel"); // NOI18N
        statusPanel.setPreferredSize(new java.awt.Dimension(800, 30));
        statusPanel.setRequestFocusEnabled(false);

        statusMessageLabel.setName("statusMessageLabel"); // NOI18N
        statusMessageLabel.setHorizontalAlignment(SwingConstants.LEFT);  
        statusAnimationLabel.setHorizontalAlignment(SwingConstants.RIGHT);          
        statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N

        progressBar.setName("progressBar"); // NOI18N
        
        // Left-aligned flow with 10-pixel gaps, holding the line-number label, a separator and the
        // animation label.
        java.awt.FlowLayout statusLayout = new java.awt.FlowLayout(FlowLayout.LEFT, 10, 5);
        statusPanel.setLayout(statusLayout);  
        statusPanel.add(statusMessageLabel);
        statusPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        statusPanel.add(statusAnimationLabel);
        
        resourceMap.injectComponents(statusPanel);

        // These FrameView setters place the panel, menu bar, status bar and tool bar into the
        // frame.
        setComponent(mainPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);

        setToolBar(toolBar);
    }

    private void encryptMenuItemActionPerformed(ActionEvent evt) {
    }

    /**
     * Restarted on each task message event.
     */
    private final Timer messageTimer;
    /**
     * Steps busyIconIndex while a task runs; stopped when the task is done.
     */
    private final Timer busyIconTimer;
    private final Icon idleIcon;
    /**
     * Fifteen animation frames; the constructor fills every slot from the resource map.
     */
    private final Icon[] busyIcons = new Icon[15];
    private int busyIconIndex = 0;

    /**
     * Created on the first About request, then kept and shown again.
     */
    private JDialog aboutBox;
              
    private javax.swing.JMenuItem GSRHitsMenuItem;
    private javax.swing.JTextPane DBHitsTextArea;
    private javax.swing.JMenuItem deviceInfoMenuItem;
    private javax.swing.JMenuItem holdMenuItem;
    private javax.swing.JButton stopButton;
    private javax.swing.JButton skipButton;
    private javax.swing.JButton updateFreqButton;
    private javax.swing.JToggleButton repeatButton;
    private javax.swing.JButton memorizeButton;
    private javax.swing.JButton openHomeButton;
    private javax.swing.JButton linksButton;
    private javax.swing.JMenuItem newMenuItem;
    private javax.swing.JMenuItem licenseKeyMenuItem;
    private javax.swing.JMenuItem copyToGeneratorMenuItem;
    private javax.swing.JMenuItem delAutoRunMenuItem;  
    private javax.swing.JMenuItem propertiesMenuItem; 
    private javax.swing.JMenuItem upFirmware; 
    private javax.swing.JMenuItem upFPGA;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JToolBar.Separator jSeparator2;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JTabbedPane statusTabbedPane;
    private javax.swing.JSplitPane splitPane;
    private javax.swing.JToggleButton holdButton;
    private javax.swing.JToggleButton pauseButton;
    private javax.swing.JToggleButton runButton;

    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel imagePanel;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JButton openToolBarButton;
    private javax.swing.JMenuItem pauseMenuItem;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JMenuItem runMenuItem;
    private javax.swing.JButton saveToolBarButton;
    private javax.swing.JScrollPane scrollPane1;
    private javax.swing.JScrollPane scrollPane2;
    private javax.swing.JScrollPane scrollPane3;
    private javax.swing.JScrollPane scrollPane4; 
    private javax.swing.JMenuItem skipMenuItem;
    private javax.swing.JLabel statusAnimationLabel;
    private javax.swing.JLabel statusMessageLabel;
    private javax.swing.JPanel statusPanel;
    private javax.swing.JTextPane statusTextArea;
    private javax.swing.JTextPane logText;
    private javax.swing.JMenuItem stopMenuItem;
    private javax.swing.JTextPane textArea;
    private javax.swing.JToolBar toolBar;
    private javax.swing.JMenu toolsMenu;
    
    private static final Logger logger = Logger.getLogger(f100View.class.getName());
    
}
