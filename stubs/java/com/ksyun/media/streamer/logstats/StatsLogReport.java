// Stand-in for the KSY live streamer SDK's log report (com.ksyun.media.streamer.logstats): only the
// listener type the app registers; KSYStreamer (stand-in) sends it one line when a stream opens.
package com.ksyun.media.streamer.logstats;

public class StatsLogReport {
    public interface OnLogEventListener {
        void onLogEvent(StringBuilder singleLogContent);
    }
}
