package shouji.gexing.groups.main.frontend.ui;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
