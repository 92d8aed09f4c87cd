package unnamed;

public final class ChannelDetail {
  public int id;
  public String name;
  public String description;
  /**
   * Stays null when the entry has no contentUrl children. programs behaves the same way for
   * program children.
   */
  public ContentUrl[] contentUrls;
  public TextToken[] programs;
}
