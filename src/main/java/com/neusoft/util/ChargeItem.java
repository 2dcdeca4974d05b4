/*
 * Four public string fields describing a charge line, packaged as a Parcelable so it can be
 * carried in an Intent or Bundle.
 */
package com.neusoft.util;

import android.os.Parcel;
import android.os.Parcelable;

public class ChargeItem  implements Parcelable {

    public String name;
    public String number;
    public String unitCost;
    public String totalCost;

    public ChargeItem(String name, String number, String unitCost, String totalCost) {
        this.name = name;
        this.number = number;
        this.unitCost = unitCost;
        this.totalCost = totalCost;
    }

    /**
     * Java evaluates constructor arguments left to right, so the four reads fill name, number,
     * unitCost and totalCost in the order writeToParcel wrote them.
     */
    public static final Creator<ChargeItem> CREATOR = new Creator<ChargeItem>() {

        @Override
        public ChargeItem createFromParcel(Parcel source) {
            // 必须按成员变量声明的顺序读取数据，不然会出现获取数据出错
            return new ChargeItem(source.readString(), source.readString(), source.readString(), source.readString());
        }

        @Override
        public ChargeItem[] newArray(int size) {
            return new ChargeItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the object carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in CREATOR. A new field has to be added to
        // both at the same position. Null strings are written and read back as null.
        dest.writeString(name);
        dest.writeString(number);
        dest.writeString(unitCost);
        dest.writeString(totalCost);
    }
}
