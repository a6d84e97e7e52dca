package cn.ixsario.ui.login.view;

/**
 * Wheel adapter over an array; each item shows its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	/**
	 * The longest item's length.
	 */
	@Override
	public int getMaximumLength() {
		int max = -1;
		for (T item : items) {
			max = Math.max(max, item.toString().length());
		}
		return max;
	}
}
