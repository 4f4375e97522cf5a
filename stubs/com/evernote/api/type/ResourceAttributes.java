/*
 * Stand-in for the remote note service's resource attributes (a data type of the service's outside
 * client library): the fields callers read and write, each with get/set/has.
 */
package com.evernote.api.type;

import com.evernote.d.a.b_2;
import com.evernote.d.a.c;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the client library's own type, this has no equals, hashCode or wire read and write, so
 * two attribute objects are equal only when they are the same object.
 */
public class ResourceAttributes implements com.evernote.d.b_2 {
    private String sourceUrl;
    private Long timestamp;
    private Double latitude;
    private Double longitude;
    private Double altitude;
    private String cameraMake;
    private String cameraModel;
    private String fileName;
    private Boolean attachment;
    private ApplicationData applicationData;

    // Field metadata read by name (see the console's FieldPathAccessor).
    public static final Map metaDataMap = new HashMap();
    static {
        // This stub's map is modifiable and holds entries for only sourceUrl, timestamp, fileName
        // and attachment, so looking up latitude, the camera fields or applicationData gives null,
        // whereas the client library's map is unmodifiable and lists every field of the type.
        metaDataMap.put("sourceUrl", new b_2("sourceUrl", (byte) 2, new c((byte) 11)));
        metaDataMap.put("timestamp", new b_2("timestamp", (byte) 2, new c((byte) 10)));
        metaDataMap.put("fileName", new b_2("fileName", (byte) 2, new c((byte) 11)));
        metaDataMap.put("attachment", new b_2("attachment", (byte) 2, new c((byte) 2)));
    }

    public ResourceAttributes() {
    }

    /**
     * In this stub the copy shares the other object's ApplicationData, so a change made through
     * one shows in both, whereas the client library's copy constructor gives the copy a new
     * ApplicationData of its own.
     */
    public ResourceAttributes(ResourceAttributes other) {
        sourceUrl = other.sourceUrl;
        timestamp = other.timestamp;
        latitude = other.latitude;
        longitude = other.longitude;
        altitude = other.altitude;
        cameraMake = other.cameraMake;
        cameraModel = other.cameraModel;
        fileName = other.fileName;
        attachment = other.attachment;
        applicationData = other.applicationData;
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

    public long getTimestamp() {
        return timestamp == null ? 0 : timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean hasTimestamp() {
        return timestamp != null;
    }

    public boolean isSetTimestamp() {
        return hasTimestamp();
    }

    public void unsetTimestamp() {
        timestamp = null;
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

    public String getCameraMake() {
        return cameraMake;
    }

    public void setCameraMake(String cameraMake) {
        this.cameraMake = cameraMake;
    }

    public boolean hasCameraMake() {
        return cameraMake != null;
    }

    public String getCameraModel() {
        return cameraModel;
    }

    public void setCameraModel(String cameraModel) {
        this.cameraModel = cameraModel;
    }

    public boolean hasCameraModel() {
        return cameraModel != null;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean hasFileName() {
        return fileName != null;
    }

    public boolean isSetFileName() {
        return hasFileName();
    }

    public void unsetFileName() {
        fileName = null;
    }

    public boolean isAttachment() {
        return attachment != null && attachment;
    }

    public void setAttachment(boolean attachment) {
        this.attachment = attachment;
    }

    public boolean hasAttachment() {
        return attachment != null;
    }

    public boolean isSetAttachment() {
        return hasAttachment();
    }

    public void unsetAttachment() {
        attachment = null;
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

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("ResourceAttributes(");
        if (sourceUrl != null) {
            out.append(" sourceUrl:").append(sourceUrl);
        }
        if (timestamp != null) {
            out.append(" timestamp:").append(timestamp);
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
        if (cameraMake != null) {
            out.append(" cameraMake:").append(cameraMake);
        }
        if (cameraModel != null) {
            out.append(" cameraModel:").append(cameraModel);
        }
        if (fileName != null) {
            out.append(" fileName:").append(fileName);
        }
        if (attachment != null) {
            out.append(" attachment:").append(attachment);
        }
        if (applicationData != null) {
            out.append(" applicationData:").append(applicationData);
        }
        return out.append(")").toString();
    }
}
