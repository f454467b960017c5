package com.fenlara.core.interfaces;

/**
 * Receives progress reports from the configuration steps. Calls may come from any thread.
 */
public interface UpdatableProgress {

    /**
     * One parsing step done.
     */
    void incrementProgress();

    /**
     * The given number of downloads or stored feeds done.
     */
    void updateGraphicProgress(int increment);

    /**
     * One item of the given FixedXMLProperties.ITEM_TYPE name done.
     */
    void updateGraphicProgress(String itemType);
}
