/*
 * Result callback that the watermark save calls from its worker thread.
 */
package zalnovex.comicbubbleselfie.customs;

public interface UICallback {
    void onSuccess();
    void onFailure();
}
