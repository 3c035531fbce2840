/*
 * Holds one catalogue record of ten string fields (id, icon, name, rare and several max values).
 * It can be passed between Android components as a Parcel or written with Java serialization.
 * writeToParcel and CREATOR must keep the same field order, because Parcel strings are read back
 * by position, not by name. Comparison treats any two records as equal.
 */
package com.briratec.glx.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 图鉴信息
 */
public class IllustratedModel implements Parcelable, Serializable, Comparable<IllustratedModel> {

    /**
     * All values are strings, so numeric stats stay as text and any parsing is left to callers.
     */
    private String id;
    private String icon;
    private String name;
    private String maxhp;
    private String rare;
    private String maxlv;
    private String maxatk;
    private String maxspd;
    private String maxmf;
    private String maxreply;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMaxhp() {
        return maxhp;
    }

    public void setMaxhp(String maxhp) {
        this.maxhp = maxhp;
    }

    public String getRare() {
        return rare;
    }

    public void setRare(String rare) {
        this.rare = rare;
    }

    public String getMaxlv() {
        return maxlv;
    }

    public void setMaxlv(String maxlv) {
        this.maxlv = maxlv;
    }

    public String getMaxatk() {
        return maxatk;
    }

    public void setMaxatk(String maxatk) {
        this.maxatk = maxatk;
    }

    public String getMaxspd() {
        return maxspd;
    }

    public void setMaxspd(String maxspd) {
        this.maxspd = maxspd;
    }

    public String getMaxmf() {
        return maxmf;
    }

    public void setMaxmf(String maxmf) {
        this.maxmf = maxmf;
    }

    public String getMaxreply() {
        return maxreply;
    }

    public void setMaxreply(String maxreply) {
        this.maxreply = maxreply;
    }

    @Override
    public int compareTo(IllustratedModel another) {
        // Returns 0 for any argument, so every pair compares equal and a stable sort such as
        // Collections.sort leaves records in their existing order.
        return 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is written with writeString, which also accepts null, in the fixed order id,
        // icon, name, maxhp, rare, maxlv, maxatk, maxspd, maxmf, maxreply; adding a field means
        // adding it here and in createFromParcel at the same position.
        dest.writeString(id);
        dest.writeString(icon);
        dest.writeString(name);
        dest.writeString(maxhp);
        dest.writeString(rare);
        dest.writeString(maxlv);
        dest.writeString(maxatk);
        dest.writeString(maxspd);
        dest.writeString(maxmf);
        dest.writeString(maxreply);
    }

    /**
     * Parcelable requires this static CREATOR field, which Android uses to rebuild single
     * instances and arrays.
     */
    public static final Creator<IllustratedModel> CREATOR = new Creator<IllustratedModel>() {
        @Override
        public IllustratedModel createFromParcel(Parcel source) {
            // Reads the ten strings in the order writeToParcel wrote them.
            IllustratedModel model = new IllustratedModel();
            model.id = source.readString();
            model.icon = source.readString();
            model.name = source.readString();
            model.maxhp = source.readString();
            model.rare = source.readString();
            model.maxlv = source.readString();
            model.maxatk = source.readString();
            model.maxspd = source.readString();
            model.maxmf = source.readString();
            model.maxreply = source.readString();
            return model;
        }

        @Override
        public IllustratedModel[] newArray(int size) {
            return new IllustratedModel[size];
        }
    };
}
