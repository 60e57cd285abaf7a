/*
 * Maps a bubble type code to a label: 0 is dialog, 1 is think, and any other code is unknown.
 */
package zalnovex.comicbubbleselfie.utils;

public class AnalParam {
    public static String getTypeName(int type) {
        String typename = "";
        switch (type) {
            case 0: typename = "dialog"; break;
            case 1: typename = "think"; break;
            default: typename = "unknown"; break;
        }
        return typename;
    }
}
