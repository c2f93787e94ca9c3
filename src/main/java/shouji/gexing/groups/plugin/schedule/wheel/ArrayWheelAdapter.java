/*
 * Wheel adapter over an array: getItem returns toString for an index inside the array and null
 * otherwise, and getMaximumLength returns the length passed in, not one measured from the items.
 */
package shouji.gexing.groups.plugin.schedule.wheel;

/**
 * Wheel adapter over an array; items show as their toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	private T[] items;
	private int length;

	public ArrayWheelAdapter(T[] items, int length) {
		this.items = items;
		this.length = length;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public int getMaximumLength() {
		return length;
	}
}
