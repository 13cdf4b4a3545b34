package de.pelsavia.framework.bootstrap;

/**
 * This Interface is used to distribute Events to brokerages
 * It is implemented by the the object of {@link CoreLoad CoreLoad} and passed to the respective brokerages
 */
public interface IEventDistributor {

    /**
     * @param e
     *      the Event that is triggered to notify the involved brokerages
     */
    public void triggerEvent(Event e);

    /**
     * Events
     */
    public static enum Event {
        /**
         * CoreLoad passes every constant to all its components unfiltered, so each component
         * decides which events it reacts to.
         */
        NavigationTriggered,
        OverflowTriggered,
        NavigationOpened,
        ContentLoaded,
        OpenLocateSelector,
        HistoryBack,
        PullToRefreshEnable,
        PullToRefreshDisable,
        TriggerHtmlNavigation,
        InspectCookieState,
        LoggedIn,
        LoggedOut,
        LocationPermissionGranted,
    }
}
