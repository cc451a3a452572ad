/*
 * Profile data that can be put in a Parcel. The parser fills it through the public constructor and
 * setters. writeToParcel flattens it, and CREATOR rebuilds it through the private constructor,
 * which reads the same values in the same order. Achievements are flattened by hand, because
 * Achievements does not implement Parcelable.
 */
package com.zenradex.phototrial.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The GetProfile reply. It travels between the profile and edit pages as an intent extra.
 */
public class ProfilePage implements Parcelable {
    private String name;
    private String email;
    /**
     * No getter exists, but it still goes into the parcel and comes back out.
     */
    private boolean passwordTemporary;
    private List<String> connectedServices;
    private int points;
    private int totalPoints;
    /**
     * Must not be null when the object is parcelled, because its size is read first.
     */
    private List<Achievements> achievements;

    /**
     * Required by Parcelable; unparceling goes through the private constructor.
     */
    public static final Parcelable.Creator<ProfilePage> CREATOR
            = new Parcelable.Creator<ProfilePage>() {
        // Reads from the parcel's current position, so the parcel must be positioned where
        // writeToParcel began.
        public ProfilePage createFromParcel(Parcel in) {
            return new ProfilePage(in);
        }

        // Makes an array of the requested size filled with nulls, as the Creator contract expects.
        public ProfilePage[] newArray(int size) {
            return new ProfilePage[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the private constructor exactly. Achievements is not
        // Parcelable, so each one is written field by field after the list size.
        dest.writeString(name);
        dest.writeString(email);
        // The boolean is stored as an int and read back as true for any value other than 0.
        dest.writeInt(passwordTemporary ? 1 : 0);
        dest.writeStringList(connectedServices);
        dest.writeInt(points);
        dest.writeInt(totalPoints);
        // The count goes first so the reader knows how many seven-value groups follow. For
        // example, two achievements write 2, then id, title, points, description, unlocked, icon
        // and color twice. An empty list writes just 0.
        dest.writeInt(achievements.size());
        for (Achievements achievement : achievements) {
            dest.writeInt(achievement.getId());
            dest.writeString(achievement.getTitle());
            dest.writeInt(achievement.getPoints());
            dest.writeString(achievement.getDescription());
            dest.writeInt(achievement.isUnlocked() ? 1 : 0);
            dest.writeString(achievement.getIcon());
            dest.writeString(achievement.getColor());
        }
    }

    /**
     * Reads in writeToParcel order. Both lists come back as new ArrayLists.
     */
    private ProfilePage(Parcel in) {
        name = in.readString();
        email = in.readString();
        passwordTemporary = in.readInt() != 0;
        // Read at the same point where writeStringList put the list.
        connectedServices = in.createStringArrayList();
        points = in.readInt();
        totalPoints = in.readInt();
        // The count tells the loop how many groups to read. A count of 0 leaves an empty list.
        int achievementsCount = in.readInt();
        achievements = new ArrayList<>();
        for (int i = 0; i < achievementsCount; i++) {
            // Every entry is rebuilt as a new Achievements object, so the achievement objects are
            // not shared with the sender.
            Achievements achievement = new Achievements();
            achievement.setId(in.readInt());
            achievement.setTitle(in.readString());
            achievement.setPoints(in.readInt());
            achievement.setDescription(in.readString());
            achievement.setUnlocked(in.readInt() != 0);
            achievement.setIcon(in.readString());
            achievement.setColor(in.readString());
            achievements.add(achievement);
        }
    }

    /**
     * Leaves strings and lists null and numbers 0 until the parser fills them; writeToParcel
     * needs the achievements list set.
     */
    public ProfilePage() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPasswordTemporary(boolean passwordTemporary) {
        this.passwordTemporary = passwordTemporary;
    }

    public List<String> getConnectedServices() {
        return connectedServices;
    }

    public void setConnectedServices(List<String> connectedServices) {
        this.connectedServices = connectedServices;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public List<Achievements> getAchievements() {
        return achievements;
    }

    public void setAchievements(List<Achievements> achievements) {
        this.achievements = achievements;
    }
}
