/*
 * Holds the profile fields of a Facebook user, built through the nested Builder and passed between
 * Android components as a Parcelable. The builder collects names, avatar URL, location text, email
 * and a country code. It pairs that code with a flag saying whether it came from the location or
 * from the locale. build copies every field into the record. writeToParcel and the Parcel
 * constructor serialize the same seven fields in the same order, and CREATOR rebuilds instances
 * from a parcel.
 */
package com.renrilin.backend.facebook;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renrilin.utilities.AppUtils;

public class FacebookUserInfo implements Parcelable {

    public static final Creator<FacebookUserInfo> CREATOR = new Creator<FacebookUserInfo>() {
        @Override
        public FacebookUserInfo createFromParcel(Parcel source) {
            return new FacebookUserInfo(source);
        }

        @Override
        public FacebookUserInfo[] newArray(int size) {
            return new FacebookUserInfo[size];
        }
    };
    private String firstName;
    private String lastName;
    private String avatarUrl;
    private String location;
    private String countryCode;
    /**
     * True only when countryCode was resolved from the user's location; false when it came from
     * the locale or was never set.
     */
    private boolean countrySetFromLocation;
    private String email;

    private FacebookUserInfo(Builder builder) {
        firstName = builder.firstName;
        lastName = builder.lastName;
        avatarUrl = builder.avatarUrl;
        location = builder.location;
        countryCode = builder.countryCode;
        countrySetFromLocation = builder.countrySetFromLocation;
        email = builder.email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public boolean isCountrySetFromLocation() {
        return countrySetFromLocation;
    }

    public String getEmail() {
        return email;
    }

    /**
     * A profile counts as complete only with a non-empty first name, last name and avatar URL and
     * a location-based country. The avatar URL is absent for a default silhouette picture. Email
     * and a locale-derived country do not count.
     */
    public boolean hasFullInfoForProfile() {
        return !TextUtils.isEmpty(firstName)
                && !TextUtils.isEmpty(lastName)
                && !TextUtils.isEmpty(avatarUrl)
                && countrySetFromLocation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(avatarUrl);
        dest.writeString(location);
        dest.writeString(countryCode);
        dest.writeByte(AppUtils.getByteFromBoolean(countrySetFromLocation));
        dest.writeString(email);
    }

    private FacebookUserInfo(Parcel in) {
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.avatarUrl = in.readString();
        this.location = in.readString();
        this.countryCode = in.readString();
        // The flag travels as a byte, so any positive value reads back as true.
        this.countrySetFromLocation = in.readByte() > 0;
        this.email = in.readString();
    }

    public static final class Builder {
        private String firstName;
        private String lastName;
        private String avatarUrl;
        private String location;
        private String countryCode;
        private boolean countrySetFromLocation;
        private String email;

        public Builder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        public Builder setLocation(String location) {
            this.location = location;
            return this;
        }

        /**
         * The two country setters are the only way to set countryCode and each sets the source
         * flag along with it, so code and source stay consistent; whichever is called last wins.
         */
        public Builder setCountryFromLocation(String code) {
            this.countryCode = code;
            this.countrySetFromLocation = true;
            return this;
        }

        public Builder setCountryFromLocale(String code) {
            this.countryCode = code;
            this.countrySetFromLocation = false;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public FacebookUserInfo build() {
            return new FacebookUserInfo(this);
        }
    }
}
