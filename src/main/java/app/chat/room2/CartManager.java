/*
 * Keeps a process-wide local copy of cart items, grouped by a string key, in step with a remote
 * cart API. Each public operation calls the API through a fresh ModuleProvider. On success its
 * callback patches the local map and then fires numbered EventBus events for the change, the
 * delivery fee text and the item count. On failure it fires an error event. The map changes only
 * through addItemLocally, removeOrUpdateItem and clearItems, and every event goes through
 * EventBus.getInstance(), so EventBus.init must have run before any callback fires.
 */
package app.chat.room2;

import app.core.ModuleProvider;
import app.res.ResourceIds;
import app.util.TextHelper;
import com.skplanet.ec2sdk.data.OrderItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartManager {
	private static volatile CartManager instance = null;

	/**
	 * A list is created on the first add for a key and is never taken out of the map, even when
	 * emptied, so a key can map to an empty list.
	 */
	private Map<String, List<OrderItem>> itemsByStore;

	private CartManager() {
	}

	/**
	 * Counts entries, not quantities: two lines with quantities 3 and 1 give 2 here, whereas
	 * getQuantity for that key gives 4.
	 */
	private int countItems() {
		int sum = 0;
		for (Map.Entry<String, List<OrderItem>> entry : itemsByStore.entrySet()) {
			sum += entry.getValue().size();
		}
		return sum;
	}

	public static CartManager getInstance() {
		if (instance == null) {
			synchronized (CartManager.class) {
				if (instance == null) {
					// The map is created before the instance is published through the volatile
					// field, so no thread can get an instance whose map is still null.
					CartManager created = new CartManager();
					created.initItems();
					instance = created;
				}
			}
		}
		return instance;
	}

	private void initItems() {
		itemsByStore = new HashMap<>();
	}

	/**
	 * "0" selects the free-delivery text; any other value must parse as an int, e.g. "2500" is
	 * formatted into the price string as 2500, while a non-numeric or null value throws
	 * NumberFormatException.
	 */
	private String formatDeliveryFee(String deliveryFee) {
		String message = null;
		if ("0".equals(deliveryFee)) {
			message = TextHelper.getAppString(ResourceIds.tp_cart_delivery_free);
		} else {
			message = String.format(TextHelper.getAppString(ResourceIds.tp_cart_delivery_price_format),
					Integer.parseInt(deliveryFee));
		}
		return message;
	}

	private void showError(Object... args) {
		String message = TextHelper.getAppString(ResourceIds.tp_cart_error_text);
		// A String in the first warn argument replaces the default text and also triggers a full
		// cart reload; any other argument keeps the generic error text without a reload.
		if (args.length > 0 && args[0] instanceof String) {
			message = (String) args[0];
			refreshCart();
		}
		// event 17: error message
		EventBus.getInstance().fire(17, message);
	}

	private void updateCartSummary(String deliveryFee) {
		// event 13: delivery fee text, event 15: item count
		EventBus.getInstance().fire(13, formatDeliveryFee(deliveryFee));
		EventBus.getInstance().fire(15, countItems());
	}

	/**
	 * Matches by bucket sequence and touches at most one item: a zero quantity removes it, and any
	 * other quantity overwrites the stored one. The break right after remove ends the for-each
	 * before its iterator sees the changed list, which would otherwise throw
	 * ConcurrentModificationException.
	 */
	private void removeOrUpdateItem(String store, OrderItem item) {
		List<OrderItem> items = itemsByStore.get(store);
		if (items == null) {
			return;
		}

		for (OrderItem storedItem : items) {
			if (storedItem.getBucketSeq().equals(item.getBucketSeq())) {
				if (item.getQuantity() == 0) {
					items.remove(storedItem);
				} else {
					storedItem.setQuantity(item.getQuantity());
				}
				break;
			}
		}
	}

	private void notifyCartChanged() {
		// event 12: cart changed
		EventBus.getInstance().fire(12);
	}

	public void clearItems() {
		itemsByStore.clear();
	}

	public int getQuantity(String store) {
		List<OrderItem> items = itemsByStore.get(store);
		if (items == null) {
			return 0;
		}
		int rv = 0;
		for (OrderItem item : items) {
			rv += item.getQuantity();
		}
		return rv;
	}

	/**
	 * Appends without looking for an item with the same bucket sequence, so repeated adds create
	 * duplicate entries.
	 */
	public void addItemLocally(String store, OrderItem item) {
		if (itemsByStore.containsKey(store)) {
			itemsByStore.get(store).add(item);

		} else {
			List<OrderItem> newList = new ArrayList<>();
			newList.add(item);
			itemsByStore.put(store, newList);
		}
	}

	public void refreshCart() {
		ModuleProvider moduleProvider = new ModuleProvider();
		// Only success matters: it republishes the item count and the change event without
		// touching the local map; failures are ignored.
		moduleProvider.getCartApi().loadCartList(new ModuleProvider.LogCallback() {

			@Override
			public void info(Object... args) {
				EventBus.getInstance().fire(15, countItems());
				notifyCartChanged();
			}

			@Override
			public void warn(Object... arg0) {
			}
		});
	}

	public void deleteItem(String store) {
		List<OrderItem> list = itemsByStore.get(store);
		if (list == null || list.size() == 0) {
			return;
		}

		// Only the first item stored under the key is sent to the server; the callback then
		// updates the list keyed by the returned item's product id.
		OrderItem item = list.get(0);

		ModuleProvider moduleProvider = new ModuleProvider();
		moduleProvider.getCartApi().subtractFromCart(store, item.getBucketSeq(), new ModuleProvider.LogCallback() {

			@Override
			public void info(Object... args) {
				OrderItem deleteItem = (OrderItem) args[0];
				removeOrUpdateItem(deleteItem.getProductId(), deleteItem);
				notifyCartChanged();
				// event 14: item removed
				EventBus.getInstance().fire(14);
				EventBus.getInstance().fire(15, countItems());
			}

			@Override
			public void warn(Object... args) {
				showError(args);
			}
		});
	}

	public void updateItem(String store) {
		List<OrderItem> list = itemsByStore.get(store);
		if (list == null || list.size() == 0) {
			return;
		}

		OrderItem item = list.get(0);

		ModuleProvider moduleProvider = new ModuleProvider();
		moduleProvider.getCartApi().addToCart(store, item.getBucketSeq(), new ModuleProvider.LogCallback() {

			@Override
			public void info(Object... args) {
				// The callback needs the delivery fee string at args[0] and the updated item at
				// args[1]; with fewer arguments, local state and listeners are left untouched.
				if (args.length < 2) {
					return;
				}
				String deliveryFee = (String) args[0];
				OrderItem orderItem = (OrderItem) args[1];
				removeOrUpdateItem(orderItem.getProductId(), orderItem);
				notifyCartChanged();
				updateCartSummary(deliveryFee);
			}

			@Override
			public void warn(Object... args) {
				showError(args);
			}
		});
	}

	/**
	 * Unlike deleteItem and updateItem, this needs no local entry beforehand: the item the server
	 * returns is stored under its product id.
	 */
	public void addItemToCart(String bucketSeq) {
		ModuleProvider moduleProvider = new ModuleProvider();
		moduleProvider.getCartApi().insertToCart(bucketSeq, new ModuleProvider.LogCallback() {

			@Override
			public void info(Object... args) {
				if (args.length < 2) {
					return;
				}
				String deliveryFee = (String) args[0];
				OrderItem item = (OrderItem) args[1];
				addItemLocally(item.getProductId(), item);
				notifyCartChanged();
				updateCartSummary(deliveryFee);
			}

			@Override
			public void warn(Object... args) {
				showError(args);
			}
		});
	}
}
