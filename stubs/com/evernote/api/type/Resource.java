/*
 * Stand-in for the remote note service's note resource (attachment) (a data type of the service's outside
 * client library): the fields callers read and write, each with get/set/has.
 */
package com.evernote.api.type;

import com.evernote.d.a.b_2;
import com.evernote.d.a.c;
import com.evernote.d.a.g;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the client library's own type, this resource has no equals, hashCode or wire read and
 * write, so two resources are equal only when they are the same object.
 */
public class Resource implements com.evernote.d.b_2 {
    private String guid;
    private String noteGuid;
    private ResourceData data;
    private String mime;
    private Short width;
    private Short height;
    private ResourceData recognition;
    private ResourceData alternateData;
    private ResourceAttributes attributes;
    private Integer updateSequenceNum;

    // Field metadata read by name (see the console's FieldPathAccessor).
    public static final Map metaDataMap = new HashMap();
    static {
        // This stub's map is modifiable and holds entries for only mime and attributes, so looking
        // up any other field gives null, whereas the client library's map is unmodifiable and
        // lists every field of the type.
        metaDataMap.put("mime", new b_2("mime", (byte) 2, new c((byte) 11)));
        metaDataMap.put("attributes", new b_2("attributes", (byte) 2, new g((byte) 12, ResourceAttributes.class)));
    }

    public Resource() {
    }

    /**
     * In this stub the copy shares the other resource's data, recognition, alternate data and
     * attributes objects, so a change made through one resource shows in both, whereas the client
     * library's copy constructor gives the copy new objects of its own.
     */
    public Resource(Resource other) {
        guid = other.guid;
        noteGuid = other.noteGuid;
        data = other.data;
        mime = other.mime;
        width = other.width;
        height = other.height;
        recognition = other.recognition;
        alternateData = other.alternateData;
        attributes = other.attributes;
        updateSequenceNum = other.updateSequenceNum;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean hasGuid() {
        return guid != null;
    }

    public String getNoteGuid() {
        return noteGuid;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public boolean hasNoteGuid() {
        return noteGuid != null;
    }

    public ResourceData getData() {
        return data;
    }

    public void setData(ResourceData data) {
        this.data = data;
    }

    public boolean hasData() {
        return data != null;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public boolean hasMime() {
        return mime != null;
    }

    public boolean isSetMime() {
        return hasMime();
    }

    public void unsetMime() {
        mime = null;
    }

    public short getWidth() {
        return width == null ? 0 : width;
    }

    public void setWidth(short width) {
        this.width = width;
    }

    public boolean hasWidth() {
        return width != null;
    }

    public short getHeight() {
        return height == null ? 0 : height;
    }

    public void setHeight(short height) {
        this.height = height;
    }

    public boolean hasHeight() {
        return height != null;
    }

    public ResourceData getRecognition() {
        return recognition;
    }

    public void setRecognition(ResourceData recognition) {
        this.recognition = recognition;
    }

    public boolean hasRecognition() {
        return recognition != null;
    }

    public ResourceData getAlternateData() {
        return alternateData;
    }

    public void setAlternateData(ResourceData alternateData) {
        this.alternateData = alternateData;
    }

    public boolean hasAlternateData() {
        return alternateData != null;
    }

    public ResourceAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(ResourceAttributes attributes) {
        this.attributes = attributes;
    }

    public boolean hasAttributes() {
        return attributes != null;
    }

    public boolean isSetAttributes() {
        return hasAttributes();
    }

    public void unsetAttributes() {
        attributes = null;
    }

    public int getUpdateSequenceNum() {
        return updateSequenceNum == null ? 0 : updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
    }

    public boolean hasUpdateSequenceNum() {
        return updateSequenceNum != null;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("Resource(");
        if (guid != null) {
            out.append(" guid:").append(guid);
        }
        if (noteGuid != null) {
            out.append(" noteGuid:").append(noteGuid);
        }
        if (data != null) {
            out.append(" data:").append(data);
        }
        if (mime != null) {
            out.append(" mime:").append(mime);
        }
        if (width != null) {
            out.append(" width:").append(width);
        }
        if (height != null) {
            out.append(" height:").append(height);
        }
        if (recognition != null) {
            out.append(" recognition:").append(recognition);
        }
        if (alternateData != null) {
            out.append(" alternateData:").append(alternateData);
        }
        if (attributes != null) {
            out.append(" attributes:").append(attributes);
        }
        if (updateSequenceNum != null) {
            out.append(" updateSequenceNum:").append(updateSequenceNum);
        }
        return out.append(")").toString();
    }
}
