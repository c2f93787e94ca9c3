/*
 * Holds the string keys that name which profile field an edit changes: gender, name, area or
 * signature.
 */
package shouji.gexing.groups.main.frontend.ui.user;

public class ChangeAction{

    public static final String ACTION_GENDER="gender";

    public static final String ACTION_NAME="name";

    public static final String ACTION_AREA="area";

    public static final String ACTION_SIG="signature";
}
