/*
 * Wraps a reply that holds only a list of barcode entries; the list is null until set and returned
 * as stored.
 */
package hk.com.quaroren.client.business.model;

import java.util.List;

/**
 * Barcodes (SKUs) looked up for the cart.
 */
public class GoodsBarcodeList {

    private List<ProductBarcodeInfo> barcodeInfoList;

    public List<ProductBarcodeInfo> getBarcodeInfoList() {
        return barcodeInfoList;
    }

    public void setBarcodeInfoList(List<ProductBarcodeInfo> barcodeInfoList) {
        this.barcodeInfoList = barcodeInfoList;
    }
}
