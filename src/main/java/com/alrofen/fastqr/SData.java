/*
 * Holds one code record (id, format, content, time) and classifies its content as empty, plain
 * text or web link. It moves between activities as a Parcelable. The type is not written to the
 * parcel; the four-argument constructor, which createFromParcel uses, recomputes it.
 */
package com.alrofen.fastqr;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class SData implements Parcelable {
    public static final String NAME_ID = "id";
    public static final String NAME_FORMAT = "format";
    public static final String NAME_CONTENT = "content";
    public static final String NAME_TIME = "time";

    public static final String TAB_QRS = "qrs";

    public static final int TYPE_EMPTY = -1;
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_LINK = 1;

    private static final String PART = "://";

    public long id;
    public String format;
    public String content;
    public long time;

    /**
     * Derived from content by buildType; with the no-argument constructor it stays 0, the
     * TYPE_TEXT value, until buildType is called.
     */
    public int type;

    public SData() {

    }

    public SData(long id, String format, String content, long time) {
        this.id = id;
        this.format = format;
        this.content = content;
        this.time = time;
        buildType();
    }

    public void buildType() {
        if (! TextUtils.isEmpty(content)) {
            type = TYPE_TEXT;
            String[] parts = content.split(PART);
            if (parts.length >= 2) {
                String scheme = parts[0];
                if (scheme.equalsIgnoreCase("http")
                        || scheme.equalsIgnoreCase("https")) {
                    type = TYPE_LINK;
                }
            }

        } else {
            type = TYPE_EMPTY;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the reads in createFromParcel.
        dest.writeLong(id);
        dest.writeString(format);
        dest.writeString(content);
        dest.writeLong(time);
    }

    public static final Creator<SData> CREATOR = new Creator<SData>() {

        @Override
        public SData[] newArray(int size) {
            return new SData[size];
        }

        @Override
        public SData createFromParcel(Parcel source) {
            long id = source.readLong();
            String format = source.readString();
            String content = source.readString();
            long time = source.readLong();
            return new SData(id,format,content,time);
        }
    };

}
