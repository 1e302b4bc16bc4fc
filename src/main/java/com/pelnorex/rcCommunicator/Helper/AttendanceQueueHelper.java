/*
 * Keeps a queue of attendance records in shared preferences and retries sending them.
 * autoRetryAttendanceQueueProcess splits the stored queue into unexpired and expired records by
 * photo time against a three-day window, and keeps only the unexpired ones in storage. It then
 * passes them to AttendanceModel, whose callback sorts the results into sent and failed records,
 * stores the failed ones again and posts a result notification. The static isQueueProcessing flag
 * is shared by every instance and stops a second retry while one is pending. The static helpers
 * read, append, replace, delete and count the stored queue.
 */
package com.pelnorex.rcCommunicator.Helper;

import android.content.Context;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.AsyncTask.base.process.ProcessCallback;
import com.pelnorex.rcCommunicator.Config;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.enums.PreferenceKeysEnum;
import com.pelnorex.rcCommunicator.models.AttendanceModel;
import com.pelnorex.rcCommunicator.rc_object.AttendanceProcessObj;

import java.util.ArrayList;

public class AttendanceQueueHelper {

    private Context context;
    /**
     * Does the actual sending of the queue, and is built from the same context in the constructor.
     */
    private AttendanceModel mModel;
    /**
     * 3 × 24 × 60 × 60 × 1000 = 259200000 ms. A record is expired when datePhotoTaken is at or
     * before now minus this value.
     */
    private static final long ATTENDANCE_EXPIRE_TIME = 259200000; //3 days
    /**
     * Static, so every instance shares it. This class sets it to true just before the send and
     * clears it at the start of the callback.
     */
    public static boolean isQueueProcessing;


    public AttendanceQueueHelper(Context context) {
        this.context = context;
        this.mModel = new AttendanceModel(context);
    }

    /**
     * Does nothing if a retry is already running, and when offline it leaves the stored queue and
     * the busy flag untouched without starting the retry.
     */
    public void autoRetryAttendanceQueueProcess(final AttendanceListener listener) {
        //not allow multiple queue processing
        if (!isQueueProcessing && this.context != null && mModel != null) {
            // This is null when nothing usable is stored. getProcessByStatus turns null into an
            // empty list, so expiredQueueRecords.size() below cannot fail.
            final ArrayList<AttendanceProcessObj> queueRecords = getAttendanceQueue(this.context);

            final ArrayList<AttendanceProcessObj> validQueueRecords = getProcessByStatus(AttendanceProcessObjStatus.NOT_EXPIRED, queueRecords); //not expired
            final ArrayList<AttendanceProcessObj> expiredQueueRecords = getProcessByStatus(AttendanceProcessObjStatus.EXPIRED, queueRecords); //expired

            if (validQueueRecords != null && validQueueRecords.size() > 0 && queueRecords != null) {
                //ready to process queue with retry
                // Counts expired records too; the success figure below subtracts them back out.
                final int totalRecordNumber = queueRecords.size();

                if(NetworkConnectStateHelper.getInstance(this.context).isNetworkOnline()) {
                    isQueueProcessing = true;
                    // Storage now holds only the unexpired records, with the batch as its first
                    // entries. The callback relies on that order when it keeps records that were
                    // queued later.
                    saveAttendanceQueue(this.context, validQueueRecords, true);
                    Toast.makeText(this.context, this.context.getResources().getString(R.string.attendance_queue_retry_processing), Toast.LENGTH_LONG).show();
                    AttendanceNotificationHelper.showProgressNotification(this.context);

                    // The callback runs later, and the listener is called only when obj is an
                    // ArrayList. For any other value, the flag is cleared and the progress
                    // notification is removed, but the queue is left as it was.
                    mModel.attendanceQueueProcess(new ProcessCallback() {
                        @Override
                        public void onProcessFinish(Boolean isSucceeded, int status, boolean whetherJumpOut, Object obj) {
                            if (context != null)
                                AttendanceNotificationHelper.removeProgressNotification(context);
                            // This is cleared before obj is inspected, so a new retry can start
                            // even when the result is not a list.
                            isQueueProcessing = false;

                            if(obj instanceof ArrayList) {
                                ArrayList<AttendanceProcessObj> failedProcessObjs = new ArrayList<>();
                                ArrayList<AttendanceProcessObj> sentProcessObjs = new ArrayList<>();
                                ArrayList<AttendanceProcessObj> objs = (ArrayList<AttendanceProcessObj>) obj;
                                if (objs.size() > 0) {
                                    for (Object processObj : objs) {
                                        if (processObj instanceof AttendanceProcessObj) {
                                            AttendanceProcessObj attendanceProcessObj = (AttendanceProcessObj) processObj;
                                            //only save failed record
                                            if (!attendanceProcessObj.successQueueProcess) {
                                                failedProcessObjs.add(attendanceProcessObj);
                                            } else {
                                                sentProcessObjs.add(attendanceProcessObj);
                                            }
                                        }
                                    }
                                }

                                //update record in queue
                                // Records queued while the retry ran follow the batch stored before it.
                                ArrayList<AttendanceProcessObj> storedRecords = getAttendanceQueue(context);
                                // Failed records are filtered by age again, so one that expired
                                // during the send is dropped instead of queued again.
                                ArrayList<AttendanceProcessObj> keptRecords = getProcessByStatus(AttendanceProcessObjStatus.NOT_EXPIRED, failedProcessObjs);
                                if (storedRecords != null && storedRecords.size() > validQueueRecords.size())
                                    keptRecords.addAll(storedRecords.subList(validQueueRecords.size(), storedRecords.size()));
                                saveAttendanceQueue(context, keptRecords, true);

                                // Example: 5 stored records, 1 expired, 4 sent, 1 failed. The
                                // message gets 5 − 1 − 1 = 3 succeeded, 1 failed and 1 expired.
                                int failProcessCount = failedProcessObjs.size();
                                int expireProcessCount = expiredQueueRecords.size();
                                if (context != null) {
                                    String notificationMsgTitle = String.format(context.getString(R.string.attendance_queue_retry_result_notification_content),
                                            String.valueOf(totalRecordNumber - failProcessCount - expireProcessCount),
                                            String.valueOf(failProcessCount),
                                            String.valueOf(expireProcessCount));

                                    // Each section filters its list again by failType and age, so
                                    // a record appears only if it still matches that status at
                                    // this moment.
                                    String feedbackMsg = AttendanceQueueHelper.getAttendanceQueueFeedbackMsg(AttendanceProcessObjStatus.SUCCESS, sentProcessObjs);
                                    feedbackMsg += AttendanceQueueHelper.getAttendanceQueueFeedbackMsg(AttendanceProcessObjStatus.FAIL, failedProcessObjs);
                                    // The expired section is worked out again from the full
                                    // original queue using the current time.
                                    feedbackMsg += AttendanceQueueHelper.getAttendanceQueueFeedbackMsg(AttendanceProcessObjStatus.EXPIRED, queueRecords);

                                    AttendanceNotificationHelper.showResultNotification(context, notificationMsgTitle, notificationMsgTitle + "\n" + feedbackMsg);
                                }
                                listener.onProcessFinished();
                            }
                        }
                    });
                }
            }
            //process only expired queue record
            else if (expiredQueueRecords.size() > 0) {
                String notificationMsgTitle = this.context.getString(R.string.attendance_queue_all_record_expired_notification_title);
                String notificationMsgContent = this.context.getString(R.string.attendance_queue_all_record_expired_notification_content);
                String feedbackMsg = AttendanceQueueHelper.getAttendanceQueueFeedbackMsg(AttendanceProcessObjStatus.EXPIRED, expiredQueueRecords);
                // This overload takes a separate title and content, and the content is repeated
                // ahead of the list of dates.
                AttendanceNotificationHelper.showResultNotification(context, notificationMsgTitle, notificationMsgContent, notificationMsgContent + "\n" + feedbackMsg);

                // Every record has expired, so the stored queue is replaced with an empty list.
                AttendanceQueueHelper.saveAttendanceQueue(context, new ArrayList<AttendanceProcessObj>(), true);
                listener.onProcessFinished();
            }
        }
    }

    /**
     * Returns null when nothing is stored, the list is empty, the value is not a list, or reading
     * it throws. Otherwise it returns a new list that skips entries of any other type, so callers
     * must handle null.
     */
    public static ArrayList<AttendanceProcessObj> getAttendanceQueue(Context context) {
        try {
            Object obj = SharePreferencesUtils.getRecord(context, PreferenceKeysEnum.ATTENDANCE_QUEUE);
            if (obj instanceof ArrayList && ((ArrayList) obj).size() > 0) {
                ArrayList<AttendanceProcessObj> attendanceProcessObjs = new ArrayList<>();
                for (Object object : (ArrayList) obj) {
                    if (object instanceof AttendanceProcessObj)
                        attendanceProcessObjs.add((AttendanceProcessObj) object);
                }
                return attendanceProcessObjs;
            }
        } catch (Exception e) {
            //object type not match
        }

        return null;
    }

    /**
     * Returns a heading for the status, then one line per matching record with its photo time. It
     * returns "" when no record matches, and always returns "" for NOT_EXPIRED.
     */
    public static String getAttendanceQueueFeedbackMsg(AttendanceProcessObjStatus status, ArrayList<AttendanceProcessObj> processObjs) {
        ArrayList<AttendanceProcessObj> targetRecords = getProcessByStatus(status, processObjs);
        StringBuilder msg = new StringBuilder();
        if (targetRecords != null && targetRecords.size() > 0) {
            switch (status) {
                case SUCCESS:
                    msg = new StringBuilder("成功:\n"); //already sent
                    break;
                case FAIL:
                    msg = new StringBuilder("失敗:\n"); //failed
                    break;
                case EXPIRED:
                    msg = new StringBuilder("過期:\n"); //exp
                    break;
                case NOT_EXPIRED:
                    return "";
                case FAIL_AND_DELETE:
                    msg = new StringBuilder("失效:\n"); //invalid
                    break;
            }

            for (AttendanceProcessObj record : targetRecords) {
                // datePhotoTaken is numeric, so the Long overload is used and each line reads as
                // dd-MM-yyyy HH:mm:ss.
                msg.append(DateComparator.toString(record.datePhotoTaken)).append("\n");
            }
        }
        return msg.toString();
    }

    /**
     * Always returns a new list, never null. System.currentTimeMillis() is read again for each
     * record, so the cutoff can move during the loop. FAIL and FAIL_AND_DELETE select the same
     * records.
     */
    private static ArrayList<AttendanceProcessObj> getProcessByStatus(AttendanceProcessObjStatus status, ArrayList<AttendanceProcessObj> processObjs) {
        ArrayList<AttendanceProcessObj> returnObjs = new ArrayList<>();

        if (processObjs != null && processObjs.size() > 0) {
            for (AttendanceProcessObj attendanceProcessObj : processObjs) {
                switch (status) {
                    case SUCCESS:
                        // Example: if now is 300000000, the cutoff is 40800000. A photo taken at
                        // 40800000 counts as expired, and one taken at 40800001 does not.
                        if (attendanceProcessObj.failType == null && attendanceProcessObj.datePhotoTaken > (System.currentTimeMillis() - ATTENDANCE_EXPIRE_TIME))
                            returnObjs.add(attendanceProcessObj);
                        break;
                    case FAIL:
                    case FAIL_AND_DELETE:
                        if (attendanceProcessObj.failType != null && attendanceProcessObj.datePhotoTaken > (System.currentTimeMillis() - ATTENDANCE_EXPIRE_TIME))
                            returnObjs.add(attendanceProcessObj);
                        break;
                    case EXPIRED:
                        // Expiry ignores failType, so a failed record past the window is listed
                        // only as expired.
                        if (attendanceProcessObj.datePhotoTaken <= (System.currentTimeMillis() - ATTENDANCE_EXPIRE_TIME))
                            returnObjs.add(attendanceProcessObj);
                        break;
                    case NOT_EXPIRED:
                        if (attendanceProcessObj.datePhotoTaken > (System.currentTimeMillis() - ATTENDANCE_EXPIRE_TIME))
                            returnObjs.add(attendanceProcessObj);
                        break;
                }
            }
        }
        return returnObjs;
    }


    /**
     * True when the stored count is at least Config.SAVED_ATTENDANCE_QUEUE_LIMIT. A missing or
     * unreadable queue counts as under the limit.
     */
    public static boolean whetherLimit(Context context) {
        ArrayList<AttendanceProcessObj> queueRecords = getAttendanceQueue(context);
        if (queueRecords != null && queueRecords.size() >= Config.SAVED_ATTENDANCE_QUEUE_LIMIT)
            return true;
        else
            return false;
    }

    /**
     * Returns true if the given element was removed from the list of elements
     */
    public static boolean deleteAttendanceQueue(Context context, AttendanceProcessObj obj) {
        // Every record for which isEqual matches is removed, so duplicates all go. The filtered
        // list is written back even when nothing matched.
        ArrayList<AttendanceProcessObj> attendanceProcessObjs = getAttendanceQueue(context);

        if (attendanceProcessObjs != null && attendanceProcessObjs.size() > 0) {
            ArrayList<AttendanceProcessObj> objs = new ArrayList<AttendanceProcessObj>();
            for (AttendanceProcessObj attendanceProcessObj : attendanceProcessObjs) {
                if (!attendanceProcessObj.isEqual(obj)) {
                    objs.add(attendanceProcessObj);
                }
            }

            SharePreferencesUtils.saveRecord(context, PreferenceKeysEnum.ATTENDANCE_QUEUE, objs);
            return objs.size() < attendanceProcessObjs.size();
        }

        return false;
    }

    /**
     * With isReplace set, storage ends up holding exactly obj. Without it, obj is appended. A
     * missing or unreadable queue is treated as empty, so an append then starts a new list.
     */
    public static void saveAttendanceQueue(Context context, ArrayList<AttendanceProcessObj> obj, boolean isReplace) {
        ArrayList<AttendanceProcessObj> attendanceProcessObjs = getAttendanceQueue(context);
        if (attendanceProcessObjs == null)
            attendanceProcessObjs = new ArrayList<>();
        if (isReplace)
            attendanceProcessObjs.clear();

        attendanceProcessObjs.addAll(obj);
        SharePreferencesUtils.saveRecord(context, PreferenceKeysEnum.ATTENDANCE_QUEUE, attendanceProcessObjs);
    }

    /**
     * Same as the list version, but for a single record.
     */
    public static void saveAttendanceQueue(Context context, AttendanceProcessObj obj, boolean isReplace) {
        ArrayList<AttendanceProcessObj> attendanceProcessObjs = getAttendanceQueue(context);
        if (attendanceProcessObjs == null)
            attendanceProcessObjs = new ArrayList<>();
        if (isReplace)
            attendanceProcessObjs.clear();

        attendanceProcessObjs.add(obj);
        SharePreferencesUtils.saveRecord(context, PreferenceKeysEnum.ATTENDANCE_QUEUE, attendanceProcessObjs);
    }


    /**
     * Called after a retry has handled its result, or after an all-expired queue has been cleared.
     */
    public interface AttendanceListener {
        void onProcessFinished();
    }

    /**
     * Selects which records getProcessByStatus returns. NOT_EXPIRED is used for filtering and
     * produces no feedback text.
     */
    public enum AttendanceProcessObjStatus {
        SUCCESS, FAIL, FAIL_AND_DELETE, EXPIRED, NOT_EXPIRED
    }


}
