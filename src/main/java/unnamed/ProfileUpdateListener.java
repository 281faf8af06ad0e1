/*
 * Single callback fired when profile data has been updated.
 */
package unnamed;

/**
 * 个人资料更新
 */
public interface ProfileUpdateListener {

    void onProfileUpdated();
}
