/*
 * Gives each drawn item a generated id and a slot for its SDK object; Marker2 and Polyline2 add
 * the drawing data. DEVICE and DIRECTION both equal 1, so code can't tell them apart by type, and
 * a switch can't list both.
 */
package com.fw.map;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the items a map draws (Marker2, Polyline2). Each item has an id, unique among the items
 * of one map, and the SDK object drawn for it.
 *
 * The marker types name one render style each; the screens' names (DEVICE, DIRECTION, STANDARD)
 * and the maps' names are the same values.
 */
public class MarkerType {
	/** Icon centred on the point. */
	public static final int TYPE_ICON_CENTER = 1;
	/** Icon standing on the point, like a pin. */
	public static final int TYPE_ICON_BOTTOM = 2;
	/** Icon with its title beside it, centred on the point. */
	public static final int TYPE_LABEL_CENTER = 3;
	/** Icon with its title beside it, standing on the point. */
	public static final int TYPE_LABEL_BOTTOM = 4;

	/** A device drawn with its course icon. */
	public static final int DEVICE = TYPE_ICON_CENTER;
	/** A track point drawn with its course icon. */
	public static final int DIRECTION = TYPE_ICON_CENTER;
	/** A pin (start, end, stop). */
	public static final int STANDARD = TYPE_ICON_BOTTOM;

	/**
	 * Shared by all items in the process, so generated ids never repeat, even across threads; the
	 * first item gets "item_1".
	 */
	private static final AtomicInteger nextId = new AtomicInteger();

	// Items the screens give no id still need one, since the maps keep items by id.
	private String itemId = "item_" + nextId.incrementAndGet();
	private Object object;

	public String getItemId() {
		return itemId;
	}

	/**
	 * A caller-set id replaces the generated one; two items given the same id are treated as the
	 * same item on a map.
	 */
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	/** The SDK object (marker, polyline) drawn for this item, or null before it is drawn. */
	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
