// Stand-in for ijkplayer's IjkMediaPlayer (not served, native): keeps the proxy's DNS-over-HTTPS port setting.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {
    public static boolean dotEnabled;
    public static int dotPort;

    public static void setDotPort(boolean enabled, int port) {
        dotEnabled = enabled;
        dotPort = port;
    }
}
