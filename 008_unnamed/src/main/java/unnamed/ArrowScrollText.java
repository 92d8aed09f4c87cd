package unnamed;

public final class ArrowScrollText extends GridPanel
{
}
