package expo.modules.alarmvolume;

public final class R {
    private R() {}
}
