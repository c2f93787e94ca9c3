package shouji.gexing.groups.plugin.schedule.wheel;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
	/**
	 * maximum character count of wheelView
	 * */
	int getMaximumLength();
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	int getItemsCount();
	
	/**
	 * Gets a wheel item by index.
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);
}
