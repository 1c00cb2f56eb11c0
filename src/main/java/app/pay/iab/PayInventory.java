package app.pay.iab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of SKU details and purchases.
 */
public class PayInventory {
    /**
     * Both maps are keyed by product ID, so adding an entry whose ID already exists replaces the
     * earlier one.
     */
    public Map<String, PayProduct> skuDetailsMap = new HashMap<String, PayProduct>();
    public Map<String, PurchaseResult> purchaseMap = new HashMap<String, PurchaseResult>();

    public void removePurchase(String sku) {
        // Removing an ID that is not present does nothing.
        if (purchaseMap.containsKey(sku)) purchaseMap.remove(sku);
    }

    /**
     * Returns a list of SKUs purchased of given type.
     */
    public List<String> getSkusOfType(String itemType) {
        // An empty list is returned when no purchase matches the type.
        List<String> result = new ArrayList<String>();
        for (PurchaseResult p : purchaseMap.values()) {
            if (p.getItemType().equals(itemType)) result.add(p.getSku());
        }
        return result;
    }

    /**
     * Returns the purchase corresponding to the given product ID, or null if there is no purchase
     * for that product ID.
     */
    public PurchaseResult getPurchase(String productId) {
        return purchaseMap.get(productId);
    }

    public PayProduct getSkuDetails(String productId) {
        return skuDetailsMap.get(productId);
    }

    public boolean hasSkuDetails(String productId) {
        return skuDetailsMap.containsKey(productId);
    }

    /**
     * Returns whether or not there exists a purchase with the given product ID.
     */
    public boolean hasPurchase(String productId) {
        return purchaseMap.containsKey(productId);
    }

    /**
     * Return the list of purchased product IDs.
     */
    public List<String> getPurchaseKeys() {
        // Returns a new list, so changing it leaves the inventory untouched.
        return new ArrayList<>(purchaseMap.keySet());
    }

    public void addSkuDetails(PayProduct d) {
        skuDetailsMap.put(d.getProductId(), d);
    }

    public void addPurchase(PurchaseResult p) {
        purchaseMap.put(p.getSku(), p);
    }

    public List<PurchaseResult> getPurchases() {
        // Returns a copy, so callers can consume or remove purchases while iterating over it.
        return new ArrayList<>(purchaseMap.values());
    }

}
