/*
 * Receives one tribe push: which operation it is and its raw data string.
 */
package unnamed;

/**
 * 群推送
 */
public interface TribePushListener {

    void onTribePush(TribeOperation operation, String data);
}
