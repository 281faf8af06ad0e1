/*
 * Accepts a profile-derived name and registers listeners for profile updates.
 */
package unnamed;

/**
 * 持有个人资料的对象
 */
public interface ProfileHolder {

    void setNameFromProfile(String name);

    void registerProfileUpdateListener(ProfileUpdateListener listener);
}
