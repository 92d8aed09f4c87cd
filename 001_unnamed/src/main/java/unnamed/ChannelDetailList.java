package unnamed;

/** Holds an array of channel details. */
public final class ChannelDetailList {

    /**
     * Null until assigned; nothing here sets it.
     */
    public ChannelDetail[] items; 

}
