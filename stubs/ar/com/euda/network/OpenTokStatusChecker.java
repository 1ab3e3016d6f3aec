// Stand-in for the maker's ar.com.euda library (not published): only the TestCallStatus values of a pre-call quality test, which this app refers to.
package ar.com.euda.network;

public final class OpenTokStatusChecker {

    public enum TestCallStatus {
        VIDEO_AND_AUDIO,
        AUDIO_ONLY,
        FAILED
    }

    private OpenTokStatusChecker() {
    }
}
