/*
 * A trip user's profile, read from JSON through the SerializedName keys into public fields, with
 * no logic of its own.
 */
package org.elvarix.orariotreni.net.model.blablacar;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("age") public int age;
    @SerializedName("display_name") public String displayName;
    @SerializedName("driving_rating") public int drivingRating;
    @SerializedName("email_verified") public boolean emailVerified;
    @SerializedName("encrypted_id") public String encryptedId;
    @SerializedName("gender") public String gender;
    @SerializedName("grade") public int grade;
    @SerializedName("has_picture") public boolean hasPicture;
    /**
     * Stored as unparsed text, while registered_at is read as an int, so the two kinds of time
     * value need different handling.
     */
    @SerializedName("last_login") public String lastLogin;
    @SerializedName("member_since") public String memberSince;
    @SerializedName("phone_hidden") public boolean phoneHidden;
    @SerializedName("phone_verified") public boolean phoneVerified;
    @SerializedName("picture") public String picture;
    @SerializedName("picture_moderation_status") public String pictureModerationStatus;
    /**
     * rating is a double, but driving_rating and grade are ints, so a fractional value under
     * either of those keys makes Gson fail the whole parse.
     */
    @SerializedName("rating") public double rating;
    @SerializedName("rating_count") public int ratingCount;
    @SerializedName("registered_at") public int registeredAt;
    @SerializedName("response_rate") public int responseRate;
    @SerializedName("rides_offered") public int ridesOffered;
    @SerializedName("signed_charter") public boolean signedCharter;
    /**
     * smoking, music, dialog and pets are free strings; no fixed set of values is enforced here.
     */
    @SerializedName("smoking") public String smoking;
    @SerializedName("music") public String music;
    @SerializedName("dialog") public String dialog;
    @SerializedName("pets") public String pets;
}
