package unnamed;

/**
 * One <category> of an MCD listing: its name, active channels (details) and inactive ones (media).
 */
public final class ProgramEntry {
    public String title;
    public ActiveChannels details;
    public ChannelArray media;
}
