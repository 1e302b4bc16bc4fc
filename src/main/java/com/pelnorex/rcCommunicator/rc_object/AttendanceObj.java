/*
 * Plain holder for one attendance record: who, where, when, validity flags and photo locations.
 * Boxed fields start null and stay null until assigned, so readers must check them before
 * unboxing.
 */
package com.pelnorex.rcCommunicator.rc_object;

public class AttendanceObj {
    public String resultId;
    public String employeeNo;
    public String timestamp;
    public String photoPath;
    public Long date;
    public String userId;
    public String displayName;
    public String siteCode;
    public Double longitude;
    public Double latitude;
    public String locationName;
    public Boolean isValid;
    public Boolean isEvent;
    public String attendanceId;
    public String cdnPath;
    public Long dateCreated;
}
