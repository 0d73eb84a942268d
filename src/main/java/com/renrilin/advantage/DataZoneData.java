package com.renrilin.advantage;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("WeakerAccess")

public class DataZoneData implements Parcelable {

        public Integer zoneId;
        public String name="Loading";
        public Boolean enabled=true;
        public Integer mode=1;
        public Integer maxLevel=100;
        public Integer minLevel=25;
        public Integer level=0;
        public Integer targetLevel=100;
        public Boolean locked=false;
        public Boolean hidden=false;
        public Integer status=0;
        public Float scale=0F;
        public Integer sortOrder = 0;

        public DataZoneData(Integer id) {
            zoneId=id;
        }

        private DataZoneData(Parcel in) {
            zoneId = in.readInt();
            name = in.readString();
            enabled = in.readByte() != 0;
            mode = in.readInt();
            maxLevel = in.readInt();
            minLevel = in.readInt();
            level = in.readInt();
            targetLevel = in.readInt();
            locked = in.readByte() != 0;
            hidden = in.readByte() != 0;
            status = in.readInt();
            scale = in.readFloat();
            sortOrder = in.readInt();
        }

        public boolean updateFrom(DataZoneData src) {
            boolean changed=false;
            zoneId=src.zoneId;
            if (!name.equals(src.name)) {
                name=src.name;
                changed=true;
            }
            if (!enabled.equals(src.enabled)) {
                enabled=src.enabled;
                changed=true;
            }
            if (!mode.equals(src.mode)) {
                mode=src.mode;
                changed=true;
            }
            if (!maxLevel.equals(src.maxLevel)) {
                maxLevel=src.maxLevel;
                changed=true;
            }
            if (!minLevel.equals(src.minLevel)) {
                minLevel=src.minLevel;
                changed=true;
            }
            if (!level.equals(src.level)) {
                level=src.level;
                changed=true;
            }
            if (!targetLevel.equals(src.targetLevel)) {
                targetLevel=src.targetLevel;
                changed=true;
            }
            if (!locked.equals(src.locked)) {
                locked=src.locked;
                changed=true;
            }
            if (!hidden.equals(src.hidden)) {
                hidden=src.hidden;
                changed=true;
            }
            if (!status.equals(src.status)) {
                status=src.status;
                changed=true;
            }
            if (!scale.equals(src.scale)) {
                scale=src.scale;
                changed=true;
            }
            if (!sortOrder.equals(src.sortOrder)) {
                sortOrder = src.sortOrder;
                changed = true;
            }
            return changed;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(zoneId);
            dest.writeString(name);
            dest.writeByte((byte) (enabled ? 1 : 0));
            dest.writeInt(mode);
            dest.writeInt(maxLevel);
            dest.writeInt(minLevel);
            dest.writeInt(level);
            dest.writeInt(targetLevel);
            dest.writeByte((byte) (locked ? 1 : 0));
            dest.writeByte((byte) (hidden ? 1 : 0));
            dest.writeInt(status);
            dest.writeFloat(scale);
            dest.writeInt(sortOrder);
        }

        public static final Parcelable.Creator<DataZoneData> CREATOR = new Parcelable.Creator<DataZoneData>() {
            @Override
            public DataZoneData createFromParcel(Parcel source) {
                return new DataZoneData(source);
            }
            @Override
            public DataZoneData[] newArray(int size) {
                return new DataZoneData[size];
            }
        };
    }
