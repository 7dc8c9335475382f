package com.obrono.timeline;

/**
 * Asks the gallery screens to leave selection mode, reloading their data when withRefreshData is
 * set.
 */
public class ExitModeEvent {

    public boolean withRefreshData;

    public ExitModeEvent(boolean withRefreshData) {
        this.withRefreshData = withRefreshData;
    }
}
