/*
 * Parcelable news item: title, levels, id, author, date, read flag, content, link and first
 * sentence. writeToParcel and readFromParcel must move the same ten values in the same order, all
 * as strings. The date is formatted and parsed through RcEnum.SAVE_FORMAT, and the flag travels as
 * "true" or "false". CREATOR rebuilds items through the Parcel constructor.
 */
package com.pelnorex.rcCommunicator.rc_object;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnorex.rcCommunicator.RcEnum;

import java.util.Date;

public class NewsObj implements Parcelable {
    /**
     * Strings start empty, the date null and the read flag false.
     */
    private String _title = "";
    private String _parentLevel = "";
    private String _childLevel = "";
    private String _newsID = "";
    private String _author = "";
    private Date _createDate = null;
    private boolean _isRead = false;
    private String _content = "";
    private String _link = "";
    private String _firstSentence = "";


    public NewsObj() {
        super();
    }


    /**
     * Package-private, so only CREATOR and this package build items from a Parcel.
     */
    NewsObj(Parcel in) {
        // Must match the types/order of reading and writing here
        readFromParcel(in);
    }


    public void setTitle(String value) {
        _title = value;
    }

    public String getTitle() {
        return _title;
    }

    public void setChildLevel(String value) {
        _childLevel = value;
    }

    public String getChildLevel() {
        return _childLevel;
    }

    public void setParentLevel(String value) {
        _parentLevel = value;
    }

    public String getParentLevel() {
        return _parentLevel;
    }

    public void setNewsID(String value) {
        _newsID = value;
    }

    public String getNewsID() {
        return _newsID;
    }

    public void setAuthor(String value) {
        _author = value;
    }

    public String getAuthor() {
        return _author;
    }

    public void setIsRead(boolean value) {
        _isRead = value;
    }

    public boolean getIsRead() {
        return _isRead;
    }

    /**
     * Stores and returns the caller's Date object itself, so changes to it show here.
     */
    public void setCreateDate(Date value) {
        _createDate = value;
    }

    public Date getCreateDate() {
        return _createDate;
    }

    public void setContent(String value) {
        _content = value;
    }

    public String getContent() {
        return _content;
    }

    public String getLink() {
        return _link;
    }

    public void setLink(String link) {
        this._link = link;
    }

    public void setfirstSentence(String value) {
        _firstSentence = value;
    }

    public String getFirstSentence() {
        return _firstSentence;
    }


    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * A null date is written as a null string, and a set date as formatted text, so only what
     * SAVE_FORMAT keeps survives the trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Always write in the same order as readFromParcel reads
        dest.writeString(_createDate == null ? null : RcEnum.SAVE_FORMAT.format(_createDate));
        dest.writeString(_title);
        dest.writeString(_childLevel);
        dest.writeString(_parentLevel);
        dest.writeString(_newsID);
        dest.writeString(_author);
        // "" + _isRead writes "true" or "false", which Boolean.parseBoolean turns back; a null
        // string would read as false.
        dest.writeString("" + _isRead);
        dest.writeString(_content);
        dest.writeString(_link);
        dest.writeString(_firstSentence);
    }


    /**
     * CREATOR is the static field Android looks up to rebuild NewsObj items; newArray only
     * allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<NewsObj> CREATOR = new Parcelable.Creator<NewsObj>() {
        @Override
        public NewsObj createFromParcel(Parcel in) {
            return new NewsObj(in);
        }

        @Override
        public NewsObj[] newArray(int size) {
            return new NewsObj[size];
        }
    };


    public void readFromParcel(Parcel source) {
        // Always read in the same order as writeToParcel writes
        String date = source.readString();
        // Any exception from parsing, such as on text the format cannot read, replaces the date
        // with the current time rather than leaving it null.
        try {
            setCreateDate(RcEnum.SAVE_FORMAT.parse(date));
        } catch (Exception e) {
            setCreateDate(new Date());
        }

        // Strings come back exactly as written, null included, so fields may be null after a read
        // even though they start empty.
        _title = source.readString();
        _childLevel = source.readString();
        _parentLevel = source.readString();
        _newsID = source.readString();
        _author = source.readString();
        _isRead = Boolean.parseBoolean(source.readString());
        _content = source.readString();
        _link = source.readString();
        _firstSentence = source.readString();
    }

}
