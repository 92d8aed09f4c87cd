package unnamed;

public final class MessageWidget extends GridPanel
{
    public final void setMessage(String m) {}
}
