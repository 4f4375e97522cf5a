/*
 * Stand-in for the remote note service's note attributes (a data type of the service's outside
 * client library): the fields callers read and write, each with get/set/has.
 */
package com.evernote.api.type;

import com.evernote.d.a.b_2;
import com.evernote.d.a.c;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a note's attributes as nullable wrappers: a null field counts as unset and its getter then
 * returns 0, so a stored 0 and an unset value look alike unless the has-method is checked.
 */
public class NoteAttributes implements com.evernote.d.b_2 {
    private Long subjectDate;
    private Double latitude;
    private Double longitude;
    private Double altitude;
    private String author;
    private String source;
    private String sourceUrl;
    private String sourceApplication;
    private Long shareDate;
    private Long reminderOrder;
    private Long reminderDoneTime;
    private Long reminderTime;
    private String placeName;
    private String contentClass;
    private Long taskDate;
    private Long taskCompleteDate;
    private Long taskDueDate;
    private ApplicationData applicationData;
    private Map<String, String> classifications;

    // Field metadata read by name (see the console's FieldPathAccessor).
    public static final Map metaDataMap = new HashMap();
    static {
        // Only subjectDate, author, sourceUrl and contentClass are listed, keyed by name, so any
        // other attribute name finds no entry here; a Thrift-generated class lists every field in
        // an unmodifiable map.
        metaDataMap.put("subjectDate", new b_2("subjectDate", (byte) 2, new c((byte) 10)));
        metaDataMap.put("author", new b_2("author", (byte) 2, new c((byte) 11)));
        metaDataMap.put("sourceUrl", new b_2("sourceUrl", (byte) 2, new c((byte) 11)));
        metaDataMap.put("contentClass", new b_2("contentClass", (byte) 2, new c((byte) 11)));
    }

    public NoteAttributes() {
    }

    /**
     * Shares the applicationData object and the classifications map with other rather than copying
     * them, so an edit to either shows in both; a Thrift-generated copy constructor deep-copies
     * such fields.
     */
    public NoteAttributes(NoteAttributes other) {
        subjectDate = other.subjectDate;
        latitude = other.latitude;
        longitude = other.longitude;
        altitude = other.altitude;
        author = other.author;
        source = other.source;
        sourceUrl = other.sourceUrl;
        sourceApplication = other.sourceApplication;
        shareDate = other.shareDate;
        reminderOrder = other.reminderOrder;
        reminderDoneTime = other.reminderDoneTime;
        reminderTime = other.reminderTime;
        placeName = other.placeName;
        contentClass = other.contentClass;
        taskDate = other.taskDate;
        taskCompleteDate = other.taskCompleteDate;
        taskDueDate = other.taskDueDate;
        applicationData = other.applicationData;
        classifications = other.classifications;
    }

    public long getSubjectDate() {
        return subjectDate == null ? 0 : subjectDate;
    }

    public void setSubjectDate(long subjectDate) {
        this.subjectDate = subjectDate;
    }

    public boolean hasSubjectDate() {
        return subjectDate != null;
    }

    public boolean isSetSubjectDate() {
        return hasSubjectDate();
    }

    public void unsetSubjectDate() {
        subjectDate = null;
    }

    public double getLatitude() {
        return latitude == null ? 0 : latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public boolean hasLatitude() {
        return latitude != null;
    }

    public double getLongitude() {
        return longitude == null ? 0 : longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean hasLongitude() {
        return longitude != null;
    }

    public double getAltitude() {
        return altitude == null ? 0 : altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public boolean hasAltitude() {
        return altitude != null;
    }

    public void clearAltitude() {
        altitude = null;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean hasAuthor() {
        return author != null;
    }

    public boolean isSetAuthor() {
        return hasAuthor();
    }

    public void unsetAuthor() {
        author = null;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean hasSource() {
        return source != null;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public boolean hasSourceUrl() {
        return sourceUrl != null;
    }

    public boolean isSetSourceUrl() {
        return hasSourceUrl();
    }

    public void unsetSourceUrl() {
        sourceUrl = null;
    }

    public String getSourceApplication() {
        return sourceApplication;
    }

    public void setSourceApplication(String sourceApplication) {
        this.sourceApplication = sourceApplication;
    }

    public boolean hasSourceApplication() {
        return sourceApplication != null;
    }

    public long getShareDate() {
        return shareDate == null ? 0 : shareDate;
    }

    public void setShareDate(long shareDate) {
        this.shareDate = shareDate;
    }

    public boolean hasShareDate() {
        return shareDate != null;
    }

    public long getReminderOrder() {
        return reminderOrder == null ? 0 : reminderOrder;
    }

    public void setReminderOrder(long reminderOrder) {
        this.reminderOrder = reminderOrder;
    }

    public boolean hasReminderOrder() {
        return reminderOrder != null;
    }

    public long getReminderDoneTime() {
        return reminderDoneTime == null ? 0 : reminderDoneTime;
    }

    public void setReminderDoneTime(long reminderDoneTime) {
        this.reminderDoneTime = reminderDoneTime;
    }

    public boolean hasReminderDoneTime() {
        return reminderDoneTime != null;
    }

    public long getReminderTime() {
        return reminderTime == null ? 0 : reminderTime;
    }

    public void setReminderTime(long reminderTime) {
        this.reminderTime = reminderTime;
    }

    public boolean hasReminderTime() {
        return reminderTime != null;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public boolean hasPlaceName() {
        return placeName != null;
    }

    public String getContentClass() {
        return contentClass;
    }

    public void setContentClass(String contentClass) {
        this.contentClass = contentClass;
    }

    public boolean hasContentClass() {
        return contentClass != null;
    }

    public boolean isSetContentClass() {
        return hasContentClass();
    }

    public void unsetContentClass() {
        contentClass = null;
    }

    public long getTaskDate() {
        return taskDate == null ? 0 : taskDate;
    }

    public void setTaskDate(long taskDate) {
        this.taskDate = taskDate;
    }

    public boolean hasTaskDate() {
        return taskDate != null;
    }

    public long getTaskCompleteDate() {
        return taskCompleteDate == null ? 0 : taskCompleteDate;
    }

    public void setTaskCompleteDate(long taskCompleteDate) {
        this.taskCompleteDate = taskCompleteDate;
    }

    public boolean hasTaskCompleteDate() {
        return taskCompleteDate != null;
    }

    public long getTaskDueDate() {
        return taskDueDate == null ? 0 : taskDueDate;
    }

    public void setTaskDueDate(long taskDueDate) {
        this.taskDueDate = taskDueDate;
    }

    public boolean hasTaskDueDate() {
        return taskDueDate != null;
    }

    public ApplicationData getApplicationData() {
        return applicationData;
    }

    public void setApplicationData(ApplicationData applicationData) {
        this.applicationData = applicationData;
    }

    public boolean hasApplicationData() {
        return applicationData != null;
    }

    public Map<String, String> getClassifications() {
        return classifications;
    }

    public void setClassifications(Map<String, String> classifications) {
        this.classifications = classifications;
    }

    public boolean hasClassifications() {
        return classifications != null;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("NoteAttributes(");
        if (subjectDate != null) {
            out.append(" subjectDate:").append(subjectDate);
        }
        if (latitude != null) {
            out.append(" latitude:").append(latitude);
        }
        if (longitude != null) {
            out.append(" longitude:").append(longitude);
        }
        if (altitude != null) {
            out.append(" altitude:").append(altitude);
        }
        if (author != null) {
            out.append(" author:").append(author);
        }
        if (source != null) {
            out.append(" source:").append(source);
        }
        if (sourceUrl != null) {
            out.append(" sourceUrl:").append(sourceUrl);
        }
        if (sourceApplication != null) {
            out.append(" sourceApplication:").append(sourceApplication);
        }
        if (shareDate != null) {
            out.append(" shareDate:").append(shareDate);
        }
        if (reminderOrder != null) {
            out.append(" reminderOrder:").append(reminderOrder);
        }
        if (reminderDoneTime != null) {
            out.append(" reminderDoneTime:").append(reminderDoneTime);
        }
        if (reminderTime != null) {
            out.append(" reminderTime:").append(reminderTime);
        }
        if (placeName != null) {
            out.append(" placeName:").append(placeName);
        }
        if (contentClass != null) {
            out.append(" contentClass:").append(contentClass);
        }
        if (taskDate != null) {
            out.append(" taskDate:").append(taskDate);
        }
        if (taskCompleteDate != null) {
            out.append(" taskCompleteDate:").append(taskCompleteDate);
        }
        if (taskDueDate != null) {
            out.append(" taskDueDate:").append(taskDueDate);
        }
        if (applicationData != null) {
            out.append(" applicationData:").append(applicationData);
        }
        if (classifications != null) {
            out.append(" classifications:").append(classifications);
        }
        return out.append(")").toString();
    }
}
