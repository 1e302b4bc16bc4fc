package com.pelnorex.rcCommunicator;

/**
 * Constants class which contains some global constants for the project, package
 * and files.
 */
public class Config {

    public static final String COMPANY_BEACON_UUID = "bc58b411-23af-4c18-a24b-e8d048ffd03d";

    public static final int SAVED_ATTENDANCE_QUEUE_LIMIT = 5; // 5 saved queue.
    /**
     * Mutable, unlike most limits here, so it can be reassigned at runtime; value is milliseconds,
     * 90000 = 90 * 1000.
     */
    public static long ATTENDANCE_PROCESS_TIME_LIMIT = 90000L; // 90 seconds <=>
    // 90 *1000
    // milliseconds.
    public static final long ACCESS_TOKEN_EXPIRE_TIME = 30 * 60 * 1000L; // in msec.
    /**
     * Measured in hours, not milliseconds like the other time limits: 24 means one day.
     */
    public static long LOGIN_VALIDATION_IN_HOUR = 24; // 24 hour
    public final static String USER_OUTSIDE_ATTENDANCE = "allowoffsiteattendance";
    public static boolean CHECK_WIFI_FOR_ATTENDANCE = false;
    public static String DATE_FORMAT = "dd/MM/yyyy";
    public static boolean ALLOW_OUTSIDE_ATTENDANCE = true;
    public static final String EMAIL_FOR_REPORTING_PROBLEM = "support@mail.example";

    /**
     * 36 matches the length of a hyphenated UUID string.
     */
    public static final int CONVERSATION_GROUP_TYPE_ID_LENGTH = 36;
    /**
     * Text that appears in the ID of a broadcast conversation.
     */
    public static final String CONVERSATION_BROADCAST_TYPE_ID_MARKER = "broadcast";
}
