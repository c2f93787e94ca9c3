/*
 * An empty public class with no fields or methods.
 */
package shouji.gexing.groups.plugin.mate.frontend.ui;

public class MateUIConfigs {

}
