package com.valnoto.yyb.book.listentext.alarm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 学习闹钟: time, switches and the days of the week it rings on (0 = Sunday ... 6 = Saturday,
 * as AlarmService counts them).
 */
public class AlarmItem implements Parcelable {
    private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private int id;
    private int hour;
    private int minutes;
    private boolean enable;
    private boolean vibration;
    private boolean ring;
    private int repeatType;
    private int[] weeks;

    public AlarmItem() {
    }

    protected AlarmItem(Parcel in) {
        id = in.readInt();
        hour = in.readInt();
        minutes = in.readInt();
        enable = in.readByte() != 0;
        vibration = in.readByte() != 0;
        ring = in.readByte() != 0;
        repeatType = in.readInt();
        weeks = in.createIntArray();
    }

    public static final Creator<AlarmItem> CREATOR = new Creator<AlarmItem>() {
        @Override
        public AlarmItem createFromParcel(Parcel in) {
            return new AlarmItem(in);
        }

        @Override
        public AlarmItem[] newArray(int size) {
            return new AlarmItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(hour);
        dest.writeInt(minutes);
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeByte((byte) (vibration ? 1 : 0));
        dest.writeByte((byte) (ring ? 1 : 0));
        dest.writeInt(repeatType);
        dest.writeIntArray(weeks);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isVibration() {
        return vibration;
    }

    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }

    public boolean isRing() {
        return ring;
    }

    public void setRing(boolean ring) {
        this.ring = ring;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public int[] getWeeks() {
        return weeks;
    }

    public void setWeeks(int[] weeks) {
        this.weeks = weeks;
    }

    /**
     * The days it rings on, e.g. "周一 周三 周五"; no days gives "".
     */
    public String getWeekStr() {
        StringBuilder sb = new StringBuilder();
        if (weeks != null) {
            for (int week : weeks) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(WEEK_NAMES[week]);
            }
        }
        return sb.toString();
    }
}
