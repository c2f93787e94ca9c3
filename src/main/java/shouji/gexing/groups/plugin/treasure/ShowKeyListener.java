/*
 * Callback that TreasureKey.showKey runs only when the caller's number matches the stored random
 * pick.
 */
package shouji.gexing.groups.plugin.treasure;

public interface ShowKeyListener {

	public void showKey();
}
