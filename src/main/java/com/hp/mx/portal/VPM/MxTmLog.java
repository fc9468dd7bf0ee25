/*
 * Writes timestamped lines to a single log file shared by the VPM classes. getDefaultLog records
 * the SIM root path and, on the first call with a non-null path, creates the one instance under a
 * lock on the MxTmLog class. The constructor reads the log level and maximum size from a settings
 * file under that root. addMessage appends a line when the message level is within the configured
 * level, first renaming the file to a timestamped copy once it exceeds the size limit.
 */
package com.hp.mx.portal.VPM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Handles log functionality for The VPM application.
 * The class contains methods for to add messages to the log file as well as rotate the log if neccessary.
 */
public class MxTmLog {
    // VPMLog filename
    private static final String LOG_FILE = "vpmlog";

    // Defines all possible log levels and their identifiers
    private static final int LOG_LEVEL_NOLOG = 0;
    public static final int LOG_LEVEL_ERROR = 1;
    public static final int LOG_LEVEL_WARNING = 2;
    public static final int LOG_LEVEL_INFO = 3;
    /**
     * Messages above this level are dropped and a configured level above it disables logging; the
     * four-argument addMessage adds its masked marker only at exactly this level.
     */
    private static final int LOG_LEVEL_MAX = 810411; // highest accepted log level
    
    // Log Level description
    private static final String LOG_LEVEL_INFO_STR = "Info";
    private static final String LOG_LEVEL_WARNING_STR = "Warning";
    private static final String LOG_LEVEL_ERROR_STR = "Error";
    


    private static volatile MxTmLog instance = null;
    /**
     * Set under the creation lock and read only by the constructor, so the log location is
     * fixed by the first non-null path.
     */
    private static String basePath = "";
    
    private String vpmLogPath = ""; // the absolute path to the log file
    /**
     * Messages are written when their level is at most this value, e.g. a setting of 2 writes
     * errors and warnings but not info; 0 writes nothing.
     */
    private int settingsLogLevel;
    /**
     * Size limit in kilobytes; rotation happens once the file exceeds logMaxSize * 1024 bytes.
     */
    private int logMaxSize;
    
    /** 
    * Returns the shared log instance, or null if the path is null
    */
    public static MxTmLog getDefaultLog(String simRootDir) {
        if (simRootDir != null) {
            if (instance == null) {
                // The second null check inside the lock makes concurrent first callers create only
                // one instance.
                synchronized (MxTmLog.class) {
                    if (instance == null) {
                        // Save sim root directory
                        basePath = simRootDir;
                        instance = new MxTmLog();
                    }
                }
            }
            return instance;            
        }
        // A null path returns null and leaves any existing instance untouched.
        return null;
    }

    /** 
    * ctor for MxTmLog
    */
    private MxTmLog() {
        
        vpmLogPath = basePath+"hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\" + MxTmLog.LOG_FILE +".txt";
        String settingsXmlPath = basePath+"hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config\\" + "settings.xml";
        try {
            // A missing or non-numeric log_level makes the Integer constructor throw, which the
            // catch turns into no logging; out-of-range values also mean no logging.
            settingsLogLevel = new Integer(MxTmXMLHelper.getParameter(settingsXmlPath, "parameter", false, "name", "log_level", "value")).intValue();
            if ((settingsLogLevel < LOG_LEVEL_NOLOG) || (settingsLogLevel > LOG_LEVEL_MAX))  {
                settingsLogLevel = LOG_LEVEL_NOLOG; // no logging
            }
            String maxSize = MxTmXMLHelper.getParameter(settingsXmlPath, "parameter", false, "name", "log_max_size", "value");
            // A missing size or "0" falls back to 5000 and writes that default back into the
            // settings file; any other value is parsed as it stands.
            if ((maxSize == null) || (maxSize.trim().equals("0"))) {
                maxSize = "5000";
                logMaxSize = new Integer(maxSize).intValue();
                // create param
                MxTmXMLHelper.createParameter(settingsXmlPath, "parameter", false, "name", "log_max_size", "value", maxSize);
            }
            else {
                logMaxSize = new Integer(maxSize).intValue();
            }
        } catch (Exception exc) {
            // Any failure while reading the settings disables logging and uses the default size.
            settingsLogLevel = LOG_LEVEL_NOLOG; // no logging
            logMaxSize = 5000;
        }
    }

    private String getFormattedDate() {
        // get "now" date
        Date now = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        return df.format(now);
    }
    
    private String getLogStringByLevel(int level) {
        switch(level) {
            case LOG_LEVEL_INFO:
                return LOG_LEVEL_INFO_STR;
            case LOG_LEVEL_WARNING:
                return LOG_LEVEL_WARNING_STR;
            case LOG_LEVEL_ERROR:
                return LOG_LEVEL_ERROR_STR;
            default:
                // Unknown levels return null, which the log line then prints as the word null.
                return null;
        }
    }

     /**
      * Append the message to log; at the highest level a masked password marker is added
      * @param level
      * @param clazz
      * @param message
      * @param password
      */
    public synchronized void addMessage(int level, String clazz, String message, String password) {
        // The password value is never written to the line; at LOG_LEVEL_MAX only a fixed
        // masked marker is appended, and other levels log the message unchanged.
        if (level == MxTmLog.LOG_LEVEL_MAX) {
            addMessage(level, clazz, message+", Password:"+"********");            
        }
        else {
            addMessage(level, clazz, message);
        }
    }
    
    /**
     * Append a given message to log.   The method can add information, warning and error messages
     * @param level
     * @param clazz
     * @param message
     */
    public synchronized void addMessage(int level, String clazz, String message) {
        // Every exception inside is swallowed, so a logging failure never reaches the caller and
        // the message is simply lost.
        try {            
            // The range and setting checks come first, so filtered messages never touch the file.
            if ((level < LOG_LEVEL_NOLOG) || (level > LOG_LEVEL_MAX)) {
                return;
            }
            // log level set to no logging
            if (settingsLogLevel == LOG_LEVEL_NOLOG) {
                return;
            }
            // on same or more important log level invoke logging
            if (level <= settingsLogLevel) {
                // create log file, if not exists
                FileWriter fw = new FileWriter(vpmLogPath, true);
                
                // need of rotation?
                FileInputStream input = new FileInputStream(vpmLogPath);
                // The writer opened above creates the file if it is absent, so this stream can
                // open it; available() is taken as the file size.
                int length = input.available();
                input.close();
                
                // With the default limit of 5000 the file rotates once it passes 5,120,000 bytes.
                if (length > (logMaxSize * 1024)) {
                    
                    fw.close();
                    
                    File inputFile = new File(vpmLogPath);
                    
                    String outputPath, suffix = "";
                    
                    Date now = new Date();
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                    suffix = df.format(now) + ".txt";
                    // The rotated copy takes the log path with everything from its last dot
                    // replaced by yyyyMMddHHmmss digits and .txt, so vpmlog.txt becomes vpmlog,
                    // the digits, then .txt.
                    outputPath = vpmLogPath.substring(0, vpmLogPath.lastIndexOf(".")) + suffix;
                    
                    inputFile.renameTo(new File(outputPath));
                    inputFile.delete();
                    // The writer is reopened on the original path so the new line starts the next
                    // file.
                    fw = new FileWriter(vpmLogPath, true);
                }
                // Line layout: date and time, level label, colon, caller tag, dash, message.
                fw.write(getFormattedDate()+" "+getLogStringByLevel(level)+": "+clazz+" - "+message+"\n");
                fw.close();
            }
        } 
        catch (Exception exc) {
            // do not handle;
        }
    }
}
