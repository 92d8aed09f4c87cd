package unnamed;

/*
 * List of channels.
 */
public final class ChannelList {
  public ChannelInfo[] channels;
  
  /**
   * Leaves channels null until it is assigned.
   */
  public ChannelList() {
  }

  public ChannelList(ChannelInfo[] channels) {
    this.channels = channels;
  }

}
