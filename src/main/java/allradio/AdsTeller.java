package allradio;

/**
 * Interface telling when the permission for showing Advertisments has been changed.
 */
public interface AdsTeller {

    /**
     * Implement the logic when to toggle the ads
     * */
    void toggleAds();
}
