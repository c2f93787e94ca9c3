/*
 * Holds the full name of this package's JPUSH_MESSAGE permission as a constant.
 */
package shouji.gexing.groups.main.frontend.ui;

public final class Manifest {
	
    public  static final class permission {
        public static final String JPUSH_MESSAGE="shouji.gexing.groups.main.frontend.ui.permission.JPUSH_MESSAGE";
    }
}
