package unnamed;

/**
 * One <category> of an MCD listing: its name, active channels and inactive ones.
 */
public final class ProgramEntry {
    public String title;
    public ActiveChannels active;
    public ChannelArray inactive;
}
